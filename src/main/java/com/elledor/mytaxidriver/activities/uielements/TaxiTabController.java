/*
 * Fills a tab bar layout with tab elements and keeps its break switch in step with break-status
 * broadcasts. Each bar is built either from a fixed default set chosen by the tab style, or from
 * the type names listed in the top or bottom tab config, which buildBarElement maps to per-type
 * builders. Every builder creates an MFTab element and adds it to the llExtended container inside
 * the given layout. The pause switch fields are filled while a bar is built and are read later by
 * three broadcast receivers and by checkPauseButton, so those only have an effect after building.
 * doDelete unregisters the receivers that the constructor and the break builders register on the
 * application context.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabBusyElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabButtonElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabChatElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabEmptyElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabRankElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabSwitchElement;
import com.elledor.mytaxidriver.activities.uielements.maintab.MFTabVoiceElement;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.BottomTabConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.TopTabConfig;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Controller for one tab bar; it inherits getVars() from CommonDeps, which supplies the tab style,
 * the cab status and the logo icon handling value that decide which elements and drawables are
 * used.
 */
public class TaxiTabController extends CommonDeps
{
	/**
	 * Root layout of the bar; elements go into its llExtended child, and setVisibility, the
	 * background steps and the button, switch and empty builders skip their view work when it is
	 * null.
	 */
	RelativeLayout relLayout;
	/**
	 * Supplies the resources for drawables and strings, and the application context given to every
	 * element and used to register and unregister the receivers.
	 */
	Activity mActivity;

	/**
	 * Only consulted for the "locate" and "map" config entries, where 3 selects the locate button;
	 * the constructor always replaces this initial value.
	 */
	int mScreenNumber = 3;
	
	/**
	 * doDelete calls doDestroy on each entry and then empties the list.
	 */
	ArrayList<MFTabElement> tabElements = new ArrayList<MFTabElement>();
	
	/**
	 * Maps a config type name to the numeric code switched on in buildBarElement; a name missing
	 * from this map produces no element at all.
	 */
	HashMap<String, Integer> mapTypeNames = new HashMap<String, Integer>();
	
	/**
	 * Break switch of the default STYLE_ALPHA top bar; it stays null for every other bar layout.
	 */
	private MFTabSwitchElement pauseswitch1 = null;
	/**
	 * Break switch of the default non-alpha top bar, or of a "break" entry in a customized bar;
	 * null while no such switch has been built, which the receivers and checkPauseButton test for.
	 */
	private MFTabSwitchElement pauseswitch = null;
	
	/**
	 * Only STYLE_ALPHA is ever compared against the tab style, so any other value, STYLE_BLACK
	 * included, takes the non-alpha drawables and backgrounds.
	 */
	public final static int STYLE_BLACK = 1;
	public final static int STYLE_ALPHA = 2;
	
	/**
	 * Stores the layout, activity and screen number, sends the chat-light broadcast that matches
	 * the current flag, fills the type-name map and registers the red and white break receivers;
	 * no elements are created until one of the addFunctionality methods is called.
	 */
	public TaxiTabController(Activity activity, RelativeLayout rel, int screennumber)
	{
		relLayout = rel;
		mActivity = activity;
		mScreenNumber = screennumber;
		
		//set correct chat icon state...
        if(MainActivity.chatIconYellow)
        {
            // The action is picked from the static MainActivity.chatIconYellow flag and sent on
            // the application context, so a newly built bar announces the current chat light state
            // once at creation.
            Intent cabintent = new Intent("com.elledor.taxibutton.intent.action.chatlightson");
            activity.getApplicationContext().sendBroadcast(cabintent);
        }
        else
        {
        	Intent cabintent = new Intent("com.elledor.taxibutton.intent.action.chatlightsoff");
            activity.getApplicationContext().sendBroadcast(cabintent);
        }
		

        
        // Codes run from 0 to 12 with no gaps; "locate" is 6 and "map" is 7, but buildBarElement
        // treats both codes the same way.
        mapTypeNames.put("empty", 0);
        mapTypeNames.put("rank", 1);
        mapTypeNames.put("break", 2);
        mapTypeNames.put("chatroom", 3);
        mapTypeNames.put("shift", 4);
        mapTypeNames.put("metro", 5);
        mapTypeNames.put("settings", 12);
        mapTypeNames.put("map", 7);
        mapTypeNames.put("locate", 6);
        mapTypeNames.put("jobs", 8);
        mapTypeNames.put("pay", 9);
        mapTypeNames.put("busy", 10);
        mapTypeNames.put("maptalk", 11);
        
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app; since they are
        // registered on the application context, they stay registered after the activity goes away
        // until doDelete removes them.
        IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SETBREAKBUTTON_RED");
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), setBreakButtonRedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SETBREAKBUTTON_WHITE");
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), setBreakButtonWhiteReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * Tears the bar down: destroys the tracked elements, then unregisters all three receivers so
	 * the application context no longer holds this controller.
	 */
	public void doDelete()
	{
	   	if(tabElements != null)
	  		if(tabElements.size()>0)
	  		{
	  			for(int i=0;i<tabElements.size();i++)
	  			{
	  				tabElements.get(i).doDestroy();
	  	  	  	}
		    }		
	  	tabElements.clear();
		// makeBreakReceiver is unregistered last because it is only registered when a break switch
		// was built, and unregistering a receiver that was never registered throws
		// IllegalArgumentException; the empty catch swallows that after the red and white
		// receivers are already gone.
		try {
			mActivity.getApplicationContext().unregisterReceiver(setBreakButtonRedReceiver);
			mActivity.getApplicationContext().unregisterReceiver(setBreakButtonWhiteReceiver);
			mActivity.getApplicationContext().unregisterReceiver(makeBreakReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
	 * whole bar layout; it does nothing when no layout was given.
	 */
	public void setVisibility(int visibilityEnum)
	{
		if(relLayout!=null)
		{
			relLayout.setVisibility(visibilityEnum);
		}
	}
	
	/**
	 * Builds the bottom bar, either from the bottom tab config when it is customized or from the
	 * default five elements. In the default STYLE_ALPHA set, loc chooses whether the first button
	 * locates or opens the map. The background is set afterwards in every case.
	 */
	public void addFunctionalityToMainTabBar(boolean loc)
	{
	    Resources res = mActivity.getResources();
        
	    // A customized config replaces the whole default set below; only the background step at
	    // the end still runs.
	    if(DependencyRegistry.getInstance().bottomtabconfig().isCustomized())
        {
            buildCustomizedMainTabbar();
        }
        else
        {
            
            // Default alpha order is: location or map, jobs, pay, busy element, voice element,
            // each built with a plain and a selected white-tab drawable.
            if(this.getVars().getTabStyle()==STYLE_ALPHA)
            {
            	// Example: loc true gives a Tab_Loc button with the zoomtocenter action; loc false
            	// gives a Tab_Map button with the screens.inquiries action.
            	if(loc)
            	{
            		Drawable first = res.getDrawable(R.drawable.whitetab_location);
	                Drawable firstsel = res.getDrawable(R.drawable.selwhitetab_location);
	                String firstname = res.getString(R.string.Tab_Loc);
	                addButtonElement(first, firstsel, firstname, "com.elledor.taxibutton.intent.action.zoomtocenter");
            	}
            	else
            	{
	                Drawable first = res.getDrawable(R.drawable.whitetab_map);
	                Drawable firstsel = res.getDrawable(R.drawable.selwhitetab_map);
	                String firstname = res.getString(R.string.Tab_Map);
	                addButtonElement(first, firstsel, firstname, "com.elledor.taxibutton.intent.action.screens.inquiries");
            	}
                

                
                // From here on the alpha set no longer depends on loc.
                Drawable second = res.getDrawable(R.drawable.whitetab_jobs);
                Drawable secondsel = res.getDrawable(R.drawable.selwhitetab_jobs);
                String secondname = res.getString(R.string.Tab_Jobs);
                addButtonElement(second, secondsel, secondname, "com.elledor.taxibutton.intent.action.screens.metrojobs");
                
                Drawable third = res.getDrawable(R.drawable.whitetab_euro);
                Drawable thirdsel = res.getDrawable(R.drawable.selwhitetab_euro);
                String thirdname = res.getString(R.string.Tab_Pay);
                addButtonElement(third, thirdsel, thirdname, "com.elledor.taxibutton.intent.action.showpaydialog");
                
                Drawable fourth = res.getDrawable(R.drawable.whitetab_usergreen);
                Drawable fourthsel = res.getDrawable(R.drawable.selwhitetab_user);
                String fourthname = res.getString(R.string.Tab_Free);
                // The busy and voice slots use their own element types rather than plain buttons.
                addBusyElement(fourth, fourthsel, fourthname, "com.elledor.taxibutton.intent.action.busypressed");
                
                Drawable fifth = res.getDrawable(R.drawable.whitetab_micro);
                Drawable fifthsel = res.getDrawable(R.drawable.selwhitetab_micro);
                String fifthname = res.getString(R.string.Button_MicroOff);
                addVoiceElement(fifth, fifthsel, fifthname, "com.elledor.taxibutton.intent.action.microonoff");
            }
            else
            {
                // The non-alpha default ignores loc and always starts with the map button,
                // followed by jobs, pay, busy and voice as in the alpha set.
                Drawable shiftsel = res.getDrawable(R.drawable.tabsel_map);
                Drawable shift = res.getDrawable(R.drawable.tab_map);
                
                String name = res.getString(R.string.Tab_Map);
                addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.screens.inquiries");
                
                shift = res.getDrawable(R.drawable.tab_auftrag);
                shiftsel = res.getDrawable(R.drawable.tabsel_auftrag);
                
                name = res.getString(R.string.Tab_Jobs);
                addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.screens.metrojobs");
                
                shift = res.getDrawable(R.drawable.tab5_euro);
                shiftsel = res.getDrawable(R.drawable.tab5orange_euro);

                name = res.getString(R.string.Tab_Pay);
                addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.showpaydialog");
                
                shift = res.getDrawable(R.drawable.tab5_free);
                shiftsel = res.getDrawable(R.drawable.tab5_busy);

                name = res.getString(R.string.Tab_Free);
                addBusyElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.busypressed");
                
                // The existing off/on notes show which drawable the voice element gets as its
                // normal and which as its selected image.
                shift = res.getDrawable(R.drawable.tab5micro); //off
                shiftsel = res.getDrawable(R.drawable.greentab5micro); //on

                name = res.getString(R.string.Button_MicroOff);
                addVoiceElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.microonoff");
            }
          
        }
        
        // The background goes on relLayout itself, whichever way the elements were built; the top
        // bar instead sets it on its tabExtended child.
        if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
        	Drawable bottombackground = res.getDrawable(R.drawable.tabback_alpha);
        	if(relLayout!=null)
        		relLayout.setBackgroundDrawable(bottombackground);
        }
        else
        {
            	Drawable bottombackground = res.getDrawable(R.drawable.tabback);
            	if(relLayout!=null)
            		relLayout.setBackgroundDrawable(bottombackground);
        }
	}
	
	/**
	 * Builds the top bar, either from the top tab config or from the default set of rank, break
	 * switch, chat, shift and a fifth button, then sets its background. This is the only place
	 * besides addPauseButton that creates a break switch and registers makeBreakReceiver.
	 */
	public void addFunctionalityToExtendedTabBar()
	{
		Timber.d("addFunctionalityToExtendedTabBar");
  
  	    Resources res = mActivity.getResources();
    
        // As on the bottom bar, a customized config bypasses the whole default set.
        if(DependencyRegistry.getInstance().toptabconfig().isCustomized())
        {
            buildCustomizedExtendedBar();
        }
        else
        {
            if(this.getVars().getTabStyle()==STYLE_ALPHA)
            {
                Drawable first = res.getDrawable(R.drawable.whitetab_group);
                Drawable firstsel = res.getDrawable(R.drawable.selwhitetab_group);
                String firstname = res.getString(R.string.Button_Rank);
                addRankElement(first, firstsel, firstname, "com.elledor.taxibutton.intent.action.screens.metrosectors");
                
                Drawable second = res.getDrawable(R.drawable.whitetab_coffee);
                Drawable secondsel = res.getDrawable(R.drawable.selwhitetab_coffee);
                String secondname = res.getString(R.string.Button_Break);
                // The returned switch is kept in pauseswitch1 so the receivers and
                // checkPauseButton can flip it later. The call below relies on a non-null return,
                // which only happens when both relLayout and mActivity are set.
                pauseswitch1 = addSwitchElement(second, secondsel, secondname, "com.elledor.taxibutton.intent.action.CABSTATUS_PREPARE_BREAK", "break");
                
                // Adds the second state, named "idle" with the cabstatus_idle action and a red
                // coffee drawable, next to the initial "break" state that carries the
                // CABSTATUS_PREPARE_BREAK action.
                pauseswitch1.addState(res.getDrawable(R.drawable.whitetab_coffeered), res.getDrawable(R.drawable.selwhitetab_coffee), secondname, "com.elledor.taxibutton.intent.action.cabstatus_idle", "idle");

                // makeBreakReceiver listens for cabstatus_break; it is registered here only for
                // the alpha default, and the non-alpha default below does not register it.
                IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.cabstatus_break");
				ContextCompat.registerReceiver(mActivity.getApplicationContext(), makeBreakReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                
                // The alpha chat element gets three distinct drawables: normal, selected and
                // orange.
                Drawable chat = res.getDrawable(R.drawable.whitetab_chat);
                Drawable chatsel = res.getDrawable(R.drawable.selwhitetab_chat);
                Drawable chatorange = res.getDrawable(R.drawable.whitetab_chatorange);
                String chatname = res.getString(R.string.Tab_Chat);
                addChatElement(chat, chatsel, chatorange, chatname, "com.elledor.taxibutton.intent.action.screens.chatrooms");
                
                Drawable fourth = res.getDrawable(R.drawable.whitetab_clock);
                Drawable fourthsel = res.getDrawable(R.drawable.selwhitetab_clock);
                String fourthname = res.getString(R.string.Button_Schicht);
	            addButtonElement(fourth, fourthsel, fourthname, "com.elledor.taxibutton.intent.action.menushift");
                
                // A logo icon handling value of exactly 2 puts a settings button in the fifth
                // slot; any other value gives the automode button.
                if(this.getVars().getLogoIconHandling()==2)
                {
                    Drawable fifth = res.getDrawable(R.drawable.whitetab_gear);
                    Drawable fifthsel = res.getDrawable(R.drawable.selwhitetab_gear);
                    String fifthname = res.getString(R.string.Button_Settings);
                    addButtonElement(fifth, fifthsel, fifthname, "com.elledor.mytaxidriver.intent.action.SHOWMAINMENU");
                }
                else
                {
                    Drawable automode = res.getDrawable(R.drawable.whitetab_wheel);
                    Drawable automodesel = res.getDrawable(R.drawable.selwhitetab_wheel);
                    String automodename = res.getString(R.string.Button_Automodus);
                    addButtonElement(automode, automodesel, automodename, "com.elledor.taxibutton.intent.action.screens.metromodus");
                }
            }
            else
            {
                Drawable rank = res.getDrawable(R.drawable.tab_rank);
                Drawable ranksel = res.getDrawable(R.drawable.taborange_rank);
                String rankname = res.getString(R.string.Button_Rank);
                addRankElement(rank, ranksel, rankname, "com.elledor.taxibutton.intent.action.screens.metrosectors");
                
                Drawable pause = res.getDrawable(R.drawable.tab_break);
                Drawable pausesel = res.getDrawable(R.drawable.coffee_red);
                String pausename = res.getString(R.string.Button_Break);
                // The non-alpha switch goes into pauseswitch, not pauseswitch1; both fields are
                // handled alike everywhere they are read.
                pauseswitch = addSwitchElement(pause, pausesel, pausename, "com.elledor.taxibutton.intent.action.CABSTATUS_PREPARE_BREAK", "break");
                    
                Drawable pausered = res.getDrawable(R.drawable.coffee_red);
                Drawable pauseoff = res.getDrawable(R.drawable.tab_break);
                String pause2name = res.getString(R.string.Button_Break);
                // The second state swaps the two drawables of the first, so the red coffee image
                // is the normal one while the idle state is shown.
                pauseswitch.addState(pausered, pauseoff, pause2name, "com.elledor.taxibutton.intent.action.cabstatus_idle", "idle");
                
                    Drawable chat = res.getDrawable(R.drawable.tab_hq);
                    Drawable chatorange = res.getDrawable(R.drawable.taborange_hq);
                    Drawable chatorange2 = res.getDrawable(R.drawable.taborange_hq);
                    String chatname = res.getString(R.string.Tab_Chat);
                
                    // Non-alpha chat passes the same orange drawable for both the selected and the
                    // orange image.
                    addChatElement(chat, chatorange, chatorange2, chatname, "com.elledor.taxibutton.intent.action.screens.chatrooms");
                    
                    Drawable shift = res.getDrawable(R.drawable.tab_schicht);
                    Drawable shiftsel = res.getDrawable(R.drawable.taborange_schicht);
                    
                    String name = res.getString(R.string.Button_Schicht);
                    addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.menushift");

                // The non-alpha default always ends with automode; the logo icon handling value is
                // not checked on this path.
                Drawable mode = res.getDrawable(R.drawable.tab5wheel);
                Drawable modesel = res.getDrawable(R.drawable.seltab5wheel);
                String modename = res.getString(R.string.Button_Automodus);
                addButtonElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.screens.metromodus");
                
            }
        }
        
        if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
        	Drawable bottombackground = res.getDrawable(R.drawable.tabback_alpha);
        	if(relLayout!=null)
        	{
	        	// The top bar background goes on the tabExtended child found inside relLayout, not
	        	// on relLayout itself.
	        	RelativeLayout rel = (RelativeLayout)relLayout.findViewById(R.id.tabExtended);
	        	rel.setBackgroundDrawable(bottombackground);
        	}
        }
        else
        {
            	Drawable bottombackground = res.getDrawable(R.drawable.tabback);
            	if(relLayout!=null)
                {
	            	RelativeLayout rel = (RelativeLayout)relLayout.findViewById(R.id.tabExtended);
	                rel.setBackgroundDrawable(bottombackground);
                }
        }
	}

	/**
	 * Re-syncs every built break switch with the stored cab status: index 1 while the status
	 * equals "break", index 0 for any other status. Switches that were never built are skipped.
	 */
	public void checkPauseButton()
	{
		Timber.d("CHECKPAUSEBUTTON");
		
		if(pauseswitch1!=null)
		{
			//set correct switch as shown...
	    	if(getVars().getCabStatus().equals("break"))
	    	{
	    		// setNewState is called after each index change to apply it to the switch.
	    		pauseswitch1.currentIndex = 1;
	    		pauseswitch1.setNewState();
	    	}
	    	else
	    	{
	    		pauseswitch1.currentIndex = 0;
	    		pauseswitch1.setNewState();
	    	}
		}
		
		if(pauseswitch!=null)
		{
			//set correct switch as shown...
	    	if(getVars().getCabStatus().equals("break"))
	    	{
	    		pauseswitch.currentIndex = 1;
	    		pauseswitch.setNewState();
	    	}
	    	else
	    	{
	    		pauseswitch.currentIndex = 0;
	    		pauseswitch.setNewState();
	    	}
		}
	}
	
	/**
	 * On a cabstatus_break broadcast, moves every built break switch to index 1, the same state
	 * checkPauseButton picks while on break.
	 */
	private BroadcastReceiver makeBreakReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
        	if(pauseswitch1!=null)
        	{
        		pauseswitch1.currentIndex = 1;
        		pauseswitch1.setNewState();
        	}
        	
        	if(pauseswitch!=null)
        	{
        		pauseswitch.currentIndex = 1;
        		pauseswitch.setNewState();
        	}
        }

    };
    
    /**
     * Turns one config type name into a tab element. Example: with mScreenNumber 3, the entries
     * "rank", "empty", "map" give a rank element, an empty spacer and a locate button, in that
     * order. An unknown name returns without adding anything.
     */
    private void buildBarElement(String typename)
    {
    	Integer mapval = mapTypeNames.get(typename);
    	if(mapval!=null)
    	{
	    	int normtyp = mapval.intValue();
	    	if(normtyp == 0)
	    	{
	    		this.addEmptyButton();
	    	}
	        else if(normtyp==1)
	        {
	            this.addRankButton();
	        }
	        else if(normtyp==2)
	        {
	            this.addPauseButton();
	        }
	        else if(normtyp==3)
	        {
	            this.addChatroomButton();
	        }
	        else if(normtyp==4)
	        {
	            this.addShiftButton();
	        }
	        else if(normtyp==5)
	        {
	            this.addMetroButton();
	        }
	        else if(normtyp==12)
	        {
	            this.addSettingsButton();
	        }
	        //main tab
	        else if(normtyp==6)
	        {
	        	// Code 6 ("locate") and code 7 ("map") behave the same: the screen number alone
	        	// decides, so on screen 3 both give a locate button and on any other screen both
	        	// give a map button.
	        	if(mScreenNumber == 3) //locate screen
	            	this.addLocateButton();
	            else
	            	this.addMapButton();
	        }
	        else if(normtyp==7)
	        {
	        	if(mScreenNumber == 3) //locate screen
	            	this.addLocateButton();
	            else
	            	this.addMapButton();
	        }
	        else if(normtyp==8)
	        {
	            this.addJobsButton();
	        }
	        else if(normtyp==9)
	        {
	            this.addPayButton();
	        }
	        else if(normtyp==10)
	        {
	            this.addBusyButton();
	        }
	        else if(normtyp==11)
	        {
	            this.addMaptalkButton();
	        }
    	}
    }

	/**
	 * Adds one element per configured top-bar entry, in config order; a config with zero buttons
	 * leaves the bar empty.
	 */
	private void buildCustomizedExtendedBar()
    {
    	TopTabConfig config = DependencyRegistry.getInstance().toptabconfig();
        for(int i = 0;i<config.numberOfButtons();i++)
        {
        	String typename = config.getItemTypeNameAt(i);
        	buildBarElement(typename);
        }
    }
    
    /**
     * Same loop as the top bar, reading the bottom tab config, so both bars share buildBarElement
     * and its type codes.
     */
    private void buildCustomizedMainTabbar()
    {
    	BottomTabConfig config = DependencyRegistry.getInstance().bottomtabconfig();
        for(int i = 0;i<config.numberOfButtons();i++)
        {
        	String typename = config.getItemTypeNameAt(i);
        	buildBarElement(typename);
        }
    }
    
    
    //ELEMENTS
    //#####################################################################
    private void addEmptyButton()
    {
    	// Adds a spacer for "empty" entries; it gets only a context and the tab style, with no
    	// drawables, text or action.
    	if(relLayout!=null && mActivity!=null)
    	{
	    	MFTabEmptyElement tabel = new MFTabEmptyElement(mActivity.getApplicationContext(),this.getVars().getTabStyle());
	
	    	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
	    	if(linLayout!=null)
	    		linLayout.addView(tabel);
    	}
    }
	
    private void addRankButton()
    {
    	// Uses the same drawables, label and screens.metrosectors action as the rank slot of the
    	// default top bars.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable first = res.getDrawable(R.drawable.whitetab_group);
            Drawable firstsel = res.getDrawable(R.drawable.selwhitetab_group);
            String firstname = res.getString(R.string.Button_Rank);
            addRankElement(first, firstsel, firstname, "com.elledor.taxibutton.intent.action.screens.metrosectors");
        }
        else
        {
            Drawable mode = res.getDrawable(R.drawable.tab_rank);
            Drawable modesel = res.getDrawable(R.drawable.taborange_rank);
            String modename = res.getString(R.string.Button_Rank);
            addRankElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.screens.metrosectors");
        }
    }
    
    private void addPauseButton()
    {
    	// Registering makeBreakReceiver here lets a "break" entry in a customized bar react to
    	// cabstatus_break, like the default alpha bar does.
    	IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.cabstatus_break");
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), makeBreakReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable pause = res.getDrawable(R.drawable.whitetab_coffee);
            Drawable pausesel = res.getDrawable(R.drawable.selwhitetab_coffee);
            String pausename = res.getString(R.string.Button_Break);
            // The result always goes to pauseswitch, so a second "break" entry replaces the
            // reference and only the newest switch is flipped by the receivers.
            pauseswitch = addSwitchElement(pause, pausesel, pausename, "com.elledor.taxibutton.intent.action.CABSTATUS_PREPARE_BREAK", "break");
            
            pauseswitch.addState(res.getDrawable(R.drawable.whitetab_coffeered), res.getDrawable(R.drawable.selwhitetab_coffee), pausename, "com.elledor.taxibutton.intent.action.cabstatus_idle", "idle");
        }
        else
        {
            Drawable pause = res.getDrawable(R.drawable.tab_break);
            Drawable pausesel = res.getDrawable(R.drawable.coffee_red);
            String pausename = res.getString(R.string.Button_Break);
            pauseswitch = addSwitchElement(pause, pausesel, pausename, "com.elledor.taxibutton.intent.action.CABSTATUS_PREPARE_BREAK", "break");
            
            pauseswitch.addState(res.getDrawable(R.drawable.coffee_red), res.getDrawable(R.drawable.tab_break), res.getString(R.string.Button_Break), "com.elledor.taxibutton.intent.action.cabstatus_idle", "idle");
        }
    }
    
    private void addChatroomButton()
    {
    	// Alpha chat uses three separate images; non-alpha reuses the orange one twice, matching
    	// the default top bar.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable chat = res.getDrawable(R.drawable.whitetab_chat);
            Drawable chatsel = res.getDrawable(R.drawable.selwhitetab_chat);
            Drawable chatorange = res.getDrawable(R.drawable.whitetab_chatorange);
            String chatname = res.getString(R.string.Tab_Chat);
            addChatElement(chat, chatsel, chatorange, chatname, "com.elledor.taxibutton.intent.action.screens.chatrooms");
        }
        else
        {
            Drawable chat = res.getDrawable(R.drawable.tab_hq);
            Drawable chatorange = res.getDrawable(R.drawable.taborange_hq);
            Drawable chatorange2 = res.getDrawable(R.drawable.taborange_hq);
            String chatname = res.getString(R.string.Tab_Chat);
            
            addChatElement(chat, chatorange, chatorange2, chatname, "com.elledor.taxibutton.intent.action.screens.chatrooms");
        }
    }
    
    private void addShiftButton()
    {
    	// Shift button with the menushift action, matching the fourth slot of both default top
    	// bars.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable shift = res.getDrawable(R.drawable.whitetab_clock);
            Drawable shiftsel = res.getDrawable(R.drawable.selwhitetab_clock);
            String name = res.getString(R.string.Button_Schicht);
            addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.menushift");
        }
        else
        {
            Drawable shift = res.getDrawable(R.drawable.tab_schicht);
            Drawable shiftsel = res.getDrawable(R.drawable.taborange_schicht);
            String name = res.getString(R.string.Button_Schicht);
            addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.menushift");
        }
    }
   
    private void addMetroButton()
    {
    	// Automode button with the screens.metromodus action, matching the default non-alpha fifth
    	// slot and the alpha fallback.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
        	Drawable automode = res.getDrawable(R.drawable.whitetab_wheel);
            Drawable automodesel = res.getDrawable(R.drawable.selwhitetab_wheel);
            String automodename = res.getString(R.string.Button_Automodus);
            addButtonElement(automode, automodesel, automodename, "com.elledor.taxibutton.intent.action.screens.metromodus");
        }
        else
        {
        	Drawable mode = res.getDrawable(R.drawable.tab5wheel);
            Drawable modesel = res.getDrawable(R.drawable.seltab5wheel);
            String modename = res.getString(R.string.Button_Automodus);
            addButtonElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.screens.metromodus");
        }
    }
    
    private void addSettingsButton()
    {
    	// Settings button with the SHOWMAINMENU action, in its own namespace unlike the other
    	// actions; only reachable in non-alpha style through a customized config.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
    		Drawable fifth = res.getDrawable(R.drawable.whitetab_gear);
            Drawable fifthsel = res.getDrawable(R.drawable.selwhitetab_gear);
            String fifthname = res.getString(R.string.Button_Settings);
            addButtonElement(fifth, fifthsel, fifthname, "com.elledor.mytaxidriver.intent.action.SHOWMAINMENU");
        }
        else
        {
        	Drawable fifth = res.getDrawable(R.drawable.tab_gear);
            Drawable fifthsel = res.getDrawable(R.drawable.taborange_gear);
            String fifthname = res.getString(R.string.Button_Settings);
            addButtonElement(fifth, fifthsel, fifthname, "com.elledor.mytaxidriver.intent.action.SHOWMAINMENU");
        }
    }
    
    private void addLocateButton()
    {
    	// Locate button with the zoomtocenter action; its non-alpha drawables appear only here,
    	// since the non-alpha default bar has no locate button.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable mode = res.getDrawable(R.drawable.whitetab_location);
            Drawable modesel = res.getDrawable(R.drawable.selwhitetab_location);
            String modename = res.getString(R.string.Tab_Loc);
            addButtonElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.zoomtocenter");
        }
        else
        {
            Drawable mode = res.getDrawable(R.drawable.portlocation);
            Drawable modesel = res.getDrawable(R.drawable.orangeportlocationhigh);
            String modename = res.getString(R.string.Tab_Loc);
            addButtonElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.zoomtocenter");
        }
    }
    
    private void addMapButton()
    {
    	// Map button with the screens.inquiries action, using the same drawable pairs as the
    	// default bottom bars.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable first = res.getDrawable(R.drawable.whitetab_map);
            Drawable firstsel = res.getDrawable(R.drawable.selwhitetab_map);
            String firstname = res.getString(R.string.Tab_Map);
            addButtonElement(first, firstsel, firstname, "com.elledor.taxibutton.intent.action.screens.inquiries");
        }
        else
        {
        	Drawable mode = res.getDrawable(R.drawable.tab_map);
            Drawable modesel = res.getDrawable(R.drawable.tabsel_map);
            String modename = res.getString(R.string.Tab_Map);
            addButtonElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.screens.inquiries");
        }
    }
    
    private void addJobsButton()
    {
    	// Jobs button with the screens.metrojobs action, as in the second slot of the default
    	// bottom bars.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable second = res.getDrawable(R.drawable.whitetab_jobs);
            Drawable secondsel = res.getDrawable(R.drawable.selwhitetab_jobs);
            String secondname = res.getString(R.string.Tab_Jobs);
            addButtonElement(second, secondsel, secondname, "com.elledor.taxibutton.intent.action.screens.metrojobs");
        }
        else
        {
        	Drawable mode = res.getDrawable(R.drawable.tab_auftrag);
            Drawable modesel = res.getDrawable(R.drawable.tabsel_auftrag);
            String modename = res.getString(R.string.Tab_Jobs);
            addButtonElement(mode, modesel, modename, "com.elledor.taxibutton.intent.action.screens.metrojobs");
        }
    }
   
    private void addPayButton()
    {
    	// Pay button with the showpaydialog action, as in the third slot of the default bottom
    	// bars.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable second = res.getDrawable(R.drawable.whitetab_euro);
            Drawable secondsel = res.getDrawable(R.drawable.selwhitetab_euro);
            String secondname = res.getString(R.string.Tab_Pay);
            addButtonElement(second, secondsel, secondname, "com.elledor.taxibutton.intent.action.showpaydialog");
        }
        else
        {
        	Drawable shift = res.getDrawable(R.drawable.tab5_euro);
            Drawable shiftsel = res.getDrawable(R.drawable.tab5orange_euro);
            String name = res.getString(R.string.Tab_Pay);
            addButtonElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.showpaydialog");
        }
    }

    private void addBusyButton()
    {
    	// Busy element with the busypressed action; the normal image is the "free" drawable and
    	// the selected image the "busy" one.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable third = res.getDrawable(R.drawable.whitetab_usergreen);
            Drawable thirdsel = res.getDrawable(R.drawable.selwhitetab_user);
            String thirdname = res.getString(R.string.Tab_Free);
            addBusyElement(third, thirdsel, thirdname, "com.elledor.taxibutton.intent.action.busypressed");
        }
        else
        {
        	Drawable shift = res.getDrawable(R.drawable.tab5_free);
            Drawable shiftsel = res.getDrawable(R.drawable.tab5_busy);
            String name = res.getString(R.string.Tab_Free);
            addBusyElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.busypressed");
        }
    }

    private void addMaptalkButton()
    {
    	// Voice element with the microonoff action, labelled with the Button_MicroOff string.
    	Resources res = mActivity.getResources();
    	
    	if(this.getVars().getTabStyle()==STYLE_ALPHA)
        {
            Drawable fourth = res.getDrawable(R.drawable.whitetab_micro);
            Drawable fourthsel = res.getDrawable(R.drawable.selwhitetab_micro);
            String fourthname = res.getString(R.string.Button_MicroOff);
            addVoiceElement(fourth, fourthsel, fourthname, "com.elledor.taxibutton.intent.action.microonoff");
        }
        else
        {
        	Drawable shift = res.getDrawable(R.drawable.tab5micro);
            Drawable shiftsel = res.getDrawable(R.drawable.greentab5micro);
            String name = res.getString(R.string.Button_MicroOff);
            addVoiceElement(shift, shiftsel, name, "com.elledor.taxibutton.intent.action.microonoff");
        }
    }
    
    ///////////////
	// creates and adds a new tabbar element to the tab bar layout.
	private void addButtonElement(Drawable whitepic, Drawable redpic, String text, String stringAction)
	{
		// The tab style is read again on each call and passed to the element, so a style change
		// between calls yields mixed elements.
		int style = this.getVars().getTabStyle();
		if(relLayout!=null && mActivity!=null)
		{
			//initialize data elements first
			MFTabButtonElement tabel = new MFTabButtonElement(mActivity.getApplicationContext(),style,whitepic,redpic,text,stringAction);
		 	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
		 	if(linLayout!=null)
		 		linLayout.addView(tabel);
		}
	}
	
	// creates and adds a new tabbar element to the tab bar layout.
	private MFTabSwitchElement addSwitchElement(Drawable whitepic, Drawable redpic, String text, String stringAction, String name)
	{
	 	// Returns the new switch so callers can add states; it returns null when relLayout or
	 	// mActivity is missing, and returns the switch unattached when llExtended is not found.
	 	int style = this.getVars().getTabStyle();
	 	if(relLayout!=null && mActivity!=null)
		{
			//initialize data elements first
		 	MFTabSwitchElement tabel = new MFTabSwitchElement(mActivity.getApplicationContext(),style,whitepic,redpic,text,stringAction,name);
		 	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
		 	if(linLayout!=null)
		 		linLayout.addView(tabel);
			return tabel;
		}
	 	return null;
	}
	
	// creates and adds a new tabbar element to the tab bar layout.
	private void addRankElement(Drawable whitepic, Drawable redpic, String text, String stringAction)
	{
	 	// Rank, busy, voice and chat elements are built the same way as buttons but each takes its
	 	// own element class.
	 	int style = this.getVars().getTabStyle();
	 	
	 	MFTabRankElement tabel = new MFTabRankElement(mActivity.getApplicationContext(),style,whitepic,redpic,text,stringAction);
	 	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
	 	if(linLayout!=null)
	 		linLayout.addView(tabel);
	}

	// creates and adds a new tabbar element to the tab bar layout.
	private void addBusyElement(Drawable whitepic, Drawable redpic, String text, String stringAction)
	{
	 	int style = this.getVars().getTabStyle();
	 	
	 	MFTabBusyElement tabel = new MFTabBusyElement(mActivity.getApplicationContext(),style,whitepic,redpic,text,stringAction);
	 	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
	 	if(linLayout!=null)
	 		linLayout.addView(tabel);
	}
	
	// creates and adds a new tabbar element to the tab bar layout.
	private void addVoiceElement(Drawable whitepic, Drawable redpic, String text, String stringAction)
	{
	 	int style = this.getVars().getTabStyle();
	 	
	 	MFTabVoiceElement tabel = new MFTabVoiceElement(mActivity.getApplicationContext(),style,whitepic,redpic,text,stringAction);
	 	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
	 	if(linLayout!=null)
	 		linLayout.addView(tabel);
	}
	
	// creates and adds a new tabbar element to the tab bar layout.
	private void addChatElement(Drawable whitepic, Drawable redpic, Drawable orangepic, String text, String stringAction)
	{
	 	int style = this.getVars().getTabStyle();
	 	
	 	// The chat element is the only one that takes a third, orange drawable besides the normal
	 	// and selected images.
	 	MFTabChatElement tabel = new MFTabChatElement(mActivity.getApplicationContext(),style,whitepic,redpic,orangepic,text,stringAction);
	 	LinearLayout linLayout = (LinearLayout) relLayout.findViewById(R.id.llExtended);
	 	if(linLayout!=null)
	 		linLayout.addView(tabel);
	}

    //////////////
	private BroadcastReceiver setBreakButtonRedReceiver = new BroadcastReceiver()
    {
        // Reacts to SETBREAKBUTTON_RED exactly like makeBreakReceiver: both built switches go to
        // index 1.
        public void onReceive(Context context, Intent intent)
        {
        	if(pauseswitch1!=null)
        	{
	        	pauseswitch1.currentIndex = 1;
        		pauseswitch1.setNewState();
        	}
        	
        	if(pauseswitch!=null)
        	{
	        	pauseswitch.currentIndex = 1;
        		pauseswitch.setNewState();
        	}
        }

    };
    
    private BroadcastReceiver setBreakButtonWhiteReceiver = new BroadcastReceiver()
    {
        // Reacts to SETBREAKBUTTON_WHITE by returning both built switches to index 0, the state
        // checkPauseButton shows for any status other than "break".
        public void onReceive(Context context, Intent intent)
        {
        	if(pauseswitch1!=null)
    		{
	    		pauseswitch1.currentIndex = 0;
	    		pauseswitch1.setNewState();
    		}
    		
    		if(pauseswitch!=null)
    		{
	    		pauseswitch.currentIndex = 0;
	    		pauseswitch.setNewState();
    		}
        }

    };
    
}
