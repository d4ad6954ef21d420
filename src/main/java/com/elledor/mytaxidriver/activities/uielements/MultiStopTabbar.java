/*
 * Builds and drives a horizontal strip of stop buttons for a multi-stop job inside a given parent
 * layout, with one "big" slot standing for the current step. Callers add titled intents with
 * addSlotContent, then updateStatus or shiftRight move the big index or drop leading content, and
 * each move calls redrawTabbar and moveBigButton to map content onto slots and resize them. The
 * status integer iStatus is shared by the station-number helpers and is advanced by the click
 * handler. A click checks permissions asynchronously, then on the UI thread sends the stop-status
 * request that matches the tapped content's "stopstatus" extra.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ColorStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Slot views in arrSlots and content in arrSlotContents are matched by list index, so slot i
 * always shows content i until shiftRight removes leading content.
 */
public class MultiStopTabbar extends CommonDeps implements View.OnClickListener
{	
   	//---fields---
   	//----------------------------------------------------------------------------------------------------------------------------------
   	public int iStatus = 0;
   	/**
   	 * Set only through setStopListSize and used as the denominator of the station counters and by
   	 * isLastStop.
   	 */
   	public int iNumberOfStops = 0;
   	
   	protected Animation glowAnimation;
   	/**
   	 * Written by turnApproachGlowingOn and turnApproachGlowingOff.
   	 */
   	protected boolean bApproachIsGlowing = false;
   	
    protected AutoMultistopActivity mActivity;
    
    /**
     * Content entries in display order; index i feeds slot i and is the tag stored on that slot's
     * button.
     */
    protected ArrayList<SlotContent> arrSlotContents = new ArrayList<SlotContent>();
    /**
     * Holds the big slot first, then iSlotsOnScreen small slots, in the order buildTabbar creates
     * them.
     */
    protected ArrayList<RelativeLayout> arrSlots = new ArrayList<RelativeLayout>();
    protected RelativeLayout relParent = null;
   	public int iBigSize = 0;
   	public int iSmallSize = 0;
   	public int iButtonWidth = 0;
   	
   	/**
   	 * Must be at least 2, because buildTabbar divides by iSlotsOnScreen - 1.
   	 */
   	protected int iSlotsOnScreen = 4;
   	/**
   	 * While the content count exceeds iSlotsOnScreen, shiftRight only moves the big index while
   	 * iSlotsOnScreen - index is greater than this; with the defaults 4 and 3 the index stops at 1.
   	 */
   	protected int iSlotOffsetToRight = 3;
  	
   	/**
   	 * Raw pixels, not dips, used for slot margins and the width sums in buildTabbar.
   	 */
   	protected int iMarginBigButton = 6;
   	
   	/**
   	 * Reset to 0 whenever content is cleared; only the slot at this index has its button enabled.
   	 */
   	protected int iIndexOfBigButton = 0;
    //----------------------------------------------------------------------------------------------------------------------------------

    private PermissionsRepository permissionsRepository;

   	//---methods---
    //----------------------------------------------------------------------------------------------------------------------------------
   	//constructor
    public MultiStopTabbar(AutoMultistopActivity _activity, RelativeLayout _relParent)
    {
    	// Both fields must be set before buildTabbar, which removes views from relParent and
    	// measures the activity's window.
    	mActivity = _activity;
    	relParent = _relParent;

    	permissionsRepository = new PermissionsRepository(mActivity);
    	
    	buildTabbar();
    }
    
    //constructor complex
    public MultiStopTabbar(AutoMultistopActivity _activity, RelativeLayout _relParent, int _slotsonscreen)
    {
    	mActivity = _activity;
    	relParent = _relParent;
    	iSlotsOnScreen = _slotsonscreen;

		permissionsRepository = new PermissionsRepository(mActivity);

		buildTabbar();
    }
    
    //constructor complex
    public MultiStopTabbar(AutoMultistopActivity _activity, RelativeLayout _relParent, int _slotsonscreen, int offsettoright)
    {
    	mActivity = _activity;
    	relParent = _relParent;
    	iSlotsOnScreen = _slotsonscreen;
    	iSlotOffsetToRight = offsettoright;

		permissionsRepository = new PermissionsRepository(mActivity);
    	
    	buildTabbar();
    }
    
    public boolean isLastStop()
    {
    	// Integer division maps two statuses to one station, e.g. with 3 stops statuses 7 and 8
    	// both give (s - 1) / 2 = 3 and return true.
    	if( ((iStatus - 1) / 2) == (iNumberOfStops))
    		return true;
    	else
    		return false;
    }
    
    //----------------------------------------------------------------------------------------------------------------------------------
    public void addSlotContent(String title, Intent intent)
    {
    	// Content only appears after the next redrawTabbar, reached through shiftRight or
    	// updateStatus.
    	SlotContent content = new SlotContent(title, intent);
    	arrSlotContents.add(content);
    }
    
    //----------------------------------------------------------------------------------------------------------------------------------
    public void eraseAllSlotsAndContent()
    {
    	// Also resets the big index through clearSlotContent, so a rebuilt bar starts at slot 0.
    	clearSlotContent();
        arrSlots.clear();
        //remove all views from parent
        relParent.removeAllViews();
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    public void clearSlotContent()
    {
       	if(arrSlotContents != null)
    	{
       		arrSlotContents.clear();
    		iIndexOfBigButton = 0;
    	}
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    public void updateStatus(int _status)
    {
    	// Shifts from the current big index without resetting it first, so calling it twice with
    	// the same status shifts twice.
    	this.iStatus = _status;
    	
    	if(iStatus == 0)
    		return;
    	
    	if(iStatus == 3)
    	{
    		shiftRight();
    	}
    	else if(iStatus > 3)
    	{
    		// Status 5 gives 3 shifts, status 6 gives 4; each shift redraws the bar.
    		int num = (_status - 2);
    		for(int i = 0; i < num; i++)
        		shiftRight();
    	}
    	else if(iStatus == 1)
    	{
    		// Status 1 ends the job, so the bar shifts once per content entry to push the big
    		// index to the last reachable slot.
    		for(int i = 0; i < arrSlotContents.size(); i++)
        		shiftRight();
    	}
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    public void redrawTabbar()
    {
    	// Slots past the content count are hidden; content past the slot count is not shown.
    	int nSlots = arrSlots.size();
    	int nContent = arrSlotContents.size();
    	for(int i = 0; i < nSlots; i++)
    	{
    		RelativeLayout rel = arrSlots.get(i);
    		if(i < nContent)
    		{
    			SlotContent content = arrSlotContents.get(i); 
    			rel.setVisibility(View.VISIBLE);
    			Button btn = (Button) rel.findViewById(R.id.btnMultistop);
    			if(btn != null)
    			{
    				btn.setOnClickListener(this);
    				// onClick reads this tag back as the index into arrSlotContents.
    				btn.setTag(i);
    				//disable the other buttons except for the bigbutton
    				if(i == iIndexOfBigButton) 
    					btn.setEnabled(true); 
    				else
    					btn.setEnabled(false); 

    				btn.setVisibility(View.VISIBLE);
    			}
    			TextView txt = (TextView) rel.findViewById(R.id.txtMultistop);
    			if(txt != null)
    			{
        			txt.setText(content.sTitle);
        			txt.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			// Hidden slots still get the listener and tag so they work if later content fills
    			// them.
    			rel.setVisibility(View.GONE);
    			Button btn = (Button) rel.findViewById(R.id.btnMultistop);
    			if(btn != null)
    			{
    				btn.setOnClickListener(this);
    				btn.setTag(i);
    				btn.setEnabled(false);
    				btn.setVisibility(View.GONE);

    			}
    			TextView txt = (TextView) rel.findViewById(R.id.txtMultistop);
    			if(txt != null)
    			{
    				txt.setText("");
    				txt.setVisibility(View.GONE);
    			}
    		}
    	}
    	
    	//resize the slots so the big button stands out
    	moveBigButton();
    }

	/**
	 * Gives the big slot 17sp text and the others 10sp, and replays the scale animation on the big
	 * slot unless animations are switched off.
	 */
	public void handleRedGlowButton(){
		for(int i = 0; i < arrSlots.size(); i++)
    	{
			if(i == iIndexOfBigButton)
			{
				RelativeLayout rel = arrSlots.get(i);

				// Loaded fresh on each call; fill-after is off so the slot snaps back to its size
				// when the animation ends.
				glowAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.scale3);
				glowAnimation.setFillAfter(false);

				TextView txt = (TextView) rel.findViewById(R.id.txtMultistop);
				txt.setTextSize(17);

				if(!getVars().isFlagSkipAnimations())
				{
					rel.startAnimation(glowAnimation);
				}


			}
			else
			{
				RelativeLayout rel = arrSlots.get(i);
				if(rel!=null){
					TextView txt = (TextView) rel.findViewById(R.id.txtMultistop);
					txt.setTextSize(10);
				}
			}
    	}
	}
    
    /**
     * Swaps the big slot's background to the yellow drawable and refreshes text sizes and
     * animation; turnApproachGlowingOff restores the plain background.
     */
    public void turnApproachGlowingOn()
    {
      	for(int i = 0; i < arrSlots.size(); i++)
    	{
			if(i == iIndexOfBigButton)
			{
				bApproachIsGlowing = true;
				RelativeLayout rel = arrSlots.get(i);
				rel.setBackground(mActivity.getResources().getDrawable(R.drawable.backmetroyellow_smallradius));
				handleRedGlowButton();

			}
    	}
    }

    public void turnApproachGlowingOff()
    {
      	for(int i = 0; i < arrSlots.size(); i++)
    	{
			if(i == iIndexOfBigButton)
			{
				bApproachIsGlowing = false;
				RelativeLayout rel = arrSlots.get(i);
				rel.setBackground(mActivity.getResources().getDrawable(R.drawable.emptyhome));
				handleRedGlowButton();
			}
    	}
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //gives the big button the big height and all other slots the small height,
    //so the big button appears with a different size
    public void moveBigButton()
    {
    	for(int i = 0; i < arrSlots.size(); i++)
    	{
			if(i == iIndexOfBigButton)
			{
				RelativeLayout rel = arrSlots.get(i);
				// Both branches keep the same width and margins, so only the height marks the big
				// slot; bottom gravity lines the slots up on their lower edge.
				LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(iButtonWidth, iBigSize);
				lay.setMargins(iMarginBigButton / 2, iMarginBigButton, iMarginBigButton / 2, iMarginBigButton);
				lay.gravity = android.view.Gravity.BOTTOM;
				
				rel.setLayoutParams(lay);
				rel.setEnabled(true);

				handleRedGlowButton();
			}
			else
			{
				RelativeLayout rel = arrSlots.get(i);
				LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(iButtonWidth, iSmallSize);
				lay.setMargins(iMarginBigButton / 2, iMarginBigButton, iMarginBigButton / 2, iMarginBigButton);
				lay.gravity = android.view.Gravity.BOTTOM;
				
				rel.setLayoutParams(lay);
				// Clearing the animation here stops a glow left on a slot that is no longer the
				// big one.
				rel.setEnabled(false);

				//stop the glow animation
				rel.clearAnimation();
			}
    	}
    }
    
    
    
    //----------------------------------------------------------------------------------------------------------------------------------
    public void scrollToRightAnimated()
    {
    	
    }

    
   //----------------------------------------------------------------------------------------------------------------------------------
   	public void buildTabbar()
    {
    	//remove all content from the layout
    	eraseAllSlotsAndContent();
    	
    	// The erase above empties arrSlots, so calling buildTabbar again replaces the slots rather
    	// than adding more.
    	int numberOfButtonsPerScreen = iSlotsOnScreen;
    	
       	//layout the relparent given
    	ViewGroup.LayoutParams par = relParent.getLayoutParams();
    	// Used as a pixel count, so the parent must have an explicit height; MATCH_PARENT or
    	// WRAP_CONTENT are negative constants and would yield negative sizes.
    	int nLayoutHeight = par.height;
    	
        //get screen dimensions
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int nWidth = displayMetrics.widthPixels;
    	
    	//give layout space to grow
    	int margin = GraphicTools.getPixelsFromDips(mActivity, 5); 
    	
    	// For a 1080px-wide screen this is (1080 / 7) * 6 = 154 * 6 = 924px.
    	int nParentWidth = (nWidth / 7) * 6; // 6/7 of the width
    	
    	nLayoutHeight -= (2 * margin);

    	//cap the height to the max size defined
    	int maxWidth = GraphicTools.getPixelsFromDips(mActivity, 240);

    	// Caps the strip height at 240dp even though the variable is named for width.
    	if(nLayoutHeight > maxWidth) nLayoutHeight = maxWidth;
    	
    	//what is the big button size?
    	this.iBigSize = nLayoutHeight - (2 *iMarginBigButton);
    	//number of small is this minus 1
    	int nNumberOfSmallButtons = (iSlotsOnScreen - 1);
    	
    	//get all available space that you have
    	int availableSpace = nParentWidth - nLayoutHeight - nNumberOfSmallButtons * iMarginBigButton;
    	//SmallButtons
    	int nSmallSize = numberOfButtonsPerScreen;
    	
    	// Quarter of the parent width less the margin, e.g. 924 / 4 - 10 = 221px where 5dp is
    	// 10px.
    	iButtonWidth = (nParentWidth / 4) - margin;

		// On landscape screens that are not large, width is reduced by a quarter of 90dp (small
		// screens) or 120dp (others).
		if(SystemTools.isConfigLandscape(mActivity) && !GraphicTools.isLargeScreen(mActivity))
		{
			if(GraphicTools.isSmallScreen(mActivity))
			{
				iButtonWidth = iButtonWidth - GraphicTools.getPixelsFromDips(mActivity, 90) / 4;
			}
			else
			{
				iButtonWidth = iButtonWidth - GraphicTools.getPixelsFromDips(mActivity, 120) / 4;
			}


		}
    	
    	// Example with parent height 200px and a 10px margin: height 180, big size 168, available
    	// space 924 - 180 - 3 * 6 = 726, small size 726 / 3 = 242.
    	this.iSmallSize = availableSpace / (iSlotsOnScreen - 1);

    	// In the example 242 exceeds 168, so the small size becomes 168 - 10 = 158px.
    	if(iSmallSize > iBigSize){
    		iSmallSize = iBigSize - margin;
    	}


		//define the scroll view to hold the layout
		HorizontalScrollView scrl = new HorizontalScrollView(mActivity);
		relParent.addView(scrl);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		lay.setMargins(margin, margin, margin, margin);

		scrl.setLayoutParams(lay);

		//define the layout to hold the buttons
    	LinearLayout lin = new LinearLayout(mActivity);
    	
    	// Width of the scrolling row: (iSlotsOnScreen - 1) margins, one strip height and
    	// iSlotsOnScreen small sizes, so the scroll view can pan if it exceeds the screen.
    	int linearWidth = ((nSmallSize - 1) * iMarginBigButton) + nLayoutHeight + (iSlotsOnScreen * iSmallSize);
    	
    	
    	LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(linearWidth, nLayoutHeight);
    	lin.setLayoutParams(par2);
 		
    	scrl.addView(lin);
    	
    	//create buttons
    	//add big transparent button
    	addBigButton(lin, iButtonWidth, iBigSize);
 
    	//add the small buttons
    	for(int i = 0; i < numberOfButtonsPerScreen; i++)
    	{
    		// Every slot starts with the big height; redrawTabbar, through moveBigButton, later
    		// gives the non-big slots iSmallSize.
    		addSmallButton(lin, iButtonWidth, iBigSize);
    	}

    	
    }
   	
   	//----------------------------------------------------------------------------------------------------------------------------------
   	public void addSmallButton(ViewGroup _layout, int _width, int _height)
    {
        // Stacks a rounded rectangle, a full-size button carrying the click, and a centered text
        // label in one slot.
        RelativeLayout rel = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(_width, _height);
        rel.setLayoutParams(lay);
        
        //add rounded rectangle view
        RoundedRectangleView view = new RoundedRectangleView(mActivity);
        RelativeLayout.LayoutParams layb = new RelativeLayout.LayoutParams(_width, _height);
        layb.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

        rel.addView(view);

        //add button
        Button btn = new Button(mActivity);
        RelativeLayout.LayoutParams layc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layc.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        btn.setLayoutParams(layc);
        // The button only receives taps; the label and rounded rectangle provide the visible face.
        btn.setBackgroundResource(R.drawable.xalphastatus);
        btn.setId(R.id.btnMultistop);
        //add to rel
        rel.addView(btn);
        
        //button is invisible, but i will put text on top of it
        TextView txtMlp = new TextView(mActivity);
        RelativeLayout.LayoutParams layd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layd.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        txtMlp.setLayoutParams(layd);
        txtMlp.setTextColor(mActivity.getResources().getColor(R.color.white));
        txtMlp.setTextSize(10);
        txtMlp.setGravity(Gravity.CENTER);
        txtMlp.setId(R.id.txtMultistop);
        rel.addView(txtMlp);

		// Without a profile the label stays white; with one the rectangle takes "detailback" RGB
		// and the label "detailtext" ARGB.
		ColorStore.MyColorProfile colorProfile = DependencyRegistry.getInstance().colorStoreManager().getCurrentColorProfile(mActivity);
		if(colorProfile != null)
		{
			ColorStore.MyColor detailback = colorProfile.hashColors.get("detailback");
			ColorStore.MyColor detailtext = colorProfile.hashColors.get("detailtext");

			int red_value = detailback.red;
			int green_value = detailback.green;
			int blue_value = detailback.blue;

			int fR = detailtext.red;
			int fG = detailtext.green;
			int fB = detailtext.blue;
			int fA = detailtext.alpha;

			view.red_value = red_value;
			view.green_value = green_value;
			view.blue_value = blue_value;

			txtMlp.setTextColor(Color.argb(fA, fR, fG, fB));
		}


        //add to parent
        _layout.addView(rel);
        
        // Appended after the big slot, so small slots occupy indices 1 to iSlotsOnScreen.
        arrSlots.add(rel);
    }

	/**
	 * Built like a small slot but with margins from the start and a button sized to the exact
	 * width and height passed in.
	 */
	public void addBigButton(ViewGroup _layout, int _width, int _height) {
		RelativeLayout rel = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(_width, _height);

		lay.setMargins(iMarginBigButton / 2, iMarginBigButton, iMarginBigButton / 2, iMarginBigButton);

		rel.setLayoutParams(lay);
		RoundedRectangleView view = new RoundedRectangleView(mActivity);

		RelativeLayout.LayoutParams layInnerView = new RelativeLayout.LayoutParams(_width, _height);
		rel.addView(view);

		Button btn = new Button(mActivity);
		RelativeLayout.LayoutParams layInnerButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layInnerButton.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		layInnerButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

		btn.setLayoutParams(layInnerView);
		btn.setBackgroundResource(R.drawable.xalphastatus);
		btn.setId(R.id.btnMultistop);
		rel.addView(btn);

		TextView txtMlp = new TextView(mActivity);

		RelativeLayout.LayoutParams layd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layd.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

		txtMlp.setLayoutParams(layd);
		txtMlp.setTextColor(mActivity.getResources().getColor(R.color.white));
		txtMlp.setTextSize(10);
		txtMlp.setGravity(Gravity.CENTER);
		txtMlp.setId(R.id.txtMultistop);

		rel.addView(txtMlp);

		ColorStore.MyColorProfile colorProfile = DependencyRegistry.getInstance().colorStoreManager().getCurrentColorProfile(mActivity);
		if (colorProfile != null) {
			ColorStore.MyColor detailback = colorProfile.hashColors.get("detailback");
			ColorStore.MyColor detailtext = colorProfile.hashColors.get("detailtext");

			int red_value = detailback.red;
			int green_value = detailback.green;
			int blue_value = detailback.blue;

			int fR = detailtext.red;
			int fG = detailtext.green;
			int fB = detailtext.blue;
			int fA = detailtext.alpha;

			view.red_value = red_value;
			view.green_value = green_value;
			view.blue_value = blue_value;

			txtMlp.setTextColor(Color.argb(fA, fR, fG, fB));
		}
		_layout.addView(rel);

		arrSlots.add(rel);
	}
    
  //----------------------------------------------------------------------------------------------------------------------------------
	public void reloadColors()
	{
		// Loops to one less than the slot count, so the last slot keeps its colors; only slots
		// with content are recolored.
		int nSlots = arrSlots.size() - 1;
    	int nContent = arrSlotContents.size();
    	for(int i = 0; i < nSlots; i++)
    	{
    		RelativeLayout rel = arrSlots.get(i);
    		if(i < nContent)
    		{
    			rel.setVisibility(View.VISIBLE);
    			
    			TextView txt = (TextView) rel.findViewById(R.id.txtMultistop);
    			Button btn = (Button) rel.findViewById(R.id.btnMultistop);
    			
    			//get this from the color interface
    			ColorStore.MyColorProfile colorProfile = DependencyRegistry.getInstance().colorStoreManager().getCurrentColorProfile(mActivity);

    			if(colorProfile != null)
    			{
    				ColorStore.MyColor detailback = colorProfile.hashColors.get("detailback");
    				ColorStore.MyColor detailtext = colorProfile.hashColors.get("detailtext");

    				int red_value = detailback.red;
    				int green_value = detailback.green;
    				int blue_value = detailback.blue;
    				int alpha_value = detailback.alpha;

    				//font color
    				int fR = detailtext.red;
    				int fG = detailtext.green;
    				int fB = detailtext.blue;
    				int fA = detailtext.alpha;

    				// The rectangle is recolored only when a view with this id is found in the
    				// slot.
    				RoundedRectangleView view = (RoundedRectangleView) rel.findViewById(R.id.roundedRectView);
    				if(view != null)
    				{
    					view.red_value = red_value;
    					view.green_value = green_value;
    					view.blue_value = blue_value;
    					view.invalidate();
    				}
    				txt.setTextColor(Color.argb(fA, fR, fG, fB));
    				// Unlike build time, the button also gets the "detailback" color, including
    				// its alpha, as an opaque or tinted background.
    				btn.setBackgroundColor(Color.argb(alpha_value, red_value, green_value, blue_value));
    			}
    		}
    	}
		
	}
    
    
    //----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) 
	{
    	// Permissions are fetched on each tap; the handling runs later on the UI thread of the
    	// activity from the dependency registry.
    	permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
			@Override
			public void onPermissions(PermissionsData maptalkPermissions)
			{
				DependencyRegistry.getInstance().activity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						//get the index of the button that is pressed
				    	Button btn = (Button) v;
				    	// Buttons without an Integer tag are ignored.
				    	Integer iRowType = (Integer) btn.getTag();
				    	if(iRowType == null) return;
				    	
				    	int iSegmentIndex = iRowType;
				    	
				    	//grey out the just clicked button
				    	btn.setEnabled(false);
				    	
				    	// The stop status and token come from the tapped slot's intent extras, not
				    	// from iStatus.
				    	Intent intent = arrSlotContents.get(iSegmentIndex).intent;
						int iStopStatus = intent.getExtras().getInt("stopstatus");
						String sJobToken = intent.getExtras().getString("stoptoken");

						// Free mode, set when the displayed job's extra data has free5 equal to
						// "1", bypasses each permission check below.
						boolean flagFreemode = false;

						if(mActivity.displayedJob != null && mActivity.displayedJob.token != null)
						{
							TaxiDriverResponse.JobData2 additionalData = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(mActivity.displayedJob.token);
							if(additionalData != null && additionalData.free5 != null)
							{
								if(additionalData.free5.equals("1"))
								{
									flagFreemode = true;
								}
							}
						}

						// Glow is removed before any branch, including ones that return on a
						// missing permission.
						turnApproachGlowingOff();


						// Status 3 is approach, 4 arrival, 5 start and 1 end; any other value
						// skips every branch and only advances iStatus.
						if(iStopStatus == 3)
						{
							if(maptalkPermissions.status_approach || flagFreemode)
							{
								mActivity.checkIfOtherOpenJob(sJobToken, iStopStatus, btn);
							}
							else
							{
								// On a denied permission the button is re-enabled and the method
								// returns before iStatus advances, so the step can be retried.
								getAlerts().showTaxameterToast();
								btn.setEnabled(true);
								return;
							}
						}
						else if (iStopStatus == 4)
						{
							if(maptalkPermissions.status_iamthere || flagFreemode)
							{
								DependencyRegistry.getInstance().rest().doIssueIAmThereMultistop(mActivity.displayedJob, iStopStatus, sJobToken);
							}
							else
							{
								getAlerts().showTaxameterToast();
								btn.setEnabled(true);
								return;
							}

						}
						else if (iStopStatus == 5)
						{
							if(maptalkPermissions.status_begin || flagFreemode)
							{
								DependencyRegistry.getInstance().rest().doIssueStartingMultistop(mActivity.displayedJob, false, iStopStatus, sJobToken);
							}
							else
							{
								getAlerts().showTaxameterToast();
								btn.setEnabled(true);
								return;
							}
						}
						else if (iStopStatus > 5)
						{
							// Statuses above 5 have no permission check: 6, 8, ... give (s - 5) %
							// 2 == 1 and report arrival; 7, 9, ... give 0 and report starting.
							int nMod = (iStopStatus - 5) % 2;
							if(nMod == 1) //odd numbers are at the station
							{
								DependencyRegistry.getInstance().rest().doIssueIAmThereMultistop(mActivity.displayedJob, iStopStatus, sJobToken);
							}
							else //even numbers are leaving
							{
								DependencyRegistry.getInstance().rest().doIssueStartingMultistop(mActivity.displayedJob, false, iStopStatus, sJobToken);

								// Only the leaving branch starts this service flow.
								HaleBroadcastService.startServiceFlow();
							}
						}
						else if (iStopStatus == 1)
						{
							//we need to end the job here and return to the main map
							if(maptalkPermissions.status_end || flagFreemode)
							{
								// Ending the job re-enables the button so the end slot stays
								// usable.
								mActivity.tabEndPressed(null);

								//remove grey out downstatus
								btn.setEnabled(true);
							}
							else
							{
								getAlerts().showTaxameterToast();
								btn.setEnabled(true);
								return;
							}
						}

						//advance the status to the next step
						iStatus = iStopStatus + 1;
					}
				});

			}
		});
   	}
    
  //----------------------------------------------------------------------------------------------------------------------------------
	public boolean isEndButtonEnabled()
	{
		// Needs content at the big index, because ArrayList.get throws when the index is out of
		// range.
		SlotContent content = arrSlotContents.get(iIndexOfBigButton);
	    Intent intent = content.intent;
        int iStopStatus = intent.getExtras().getInt("stopstatus");
        
        if(iStopStatus == 1)
        	return true;
		
        return false;
	}
    
//----------------------------------------------------------------------------------------------------------------------------------
    public void shiftRight()
    {
    	// When there is more content than visible slots, the big index advances until the offset
    	// rule holds, then leading content is dropped so later stops slide under a fixed big slot.
    	int nTotalSlots = arrSlotContents.size();
    	if(nTotalSlots > iSlotsOnScreen)
    	{
    		//check which is the distance of > bigbutton and slots on screen with offest
    		if((iSlotsOnScreen - iIndexOfBigButton) > iSlotOffsetToRight)
    		{
    			//shift right
    			iIndexOfBigButton++;
    			
        		// The clamp keeps the big index inside the first iSlotsOnScreen slots.
        		if(iIndexOfBigButton >= iSlotsOnScreen)
        		{
        			iIndexOfBigButton = iSlotsOnScreen - 1;
        		}
        		
        		redrawTabbar();
    		}
    		else
    		{
    			//remove first element
    			arrSlotContents.remove(0);
    			
				// After the removal every remaining content entry is one index lower, so button
				// tags point to the shifted list.
				redrawTabbar();
    		}
    	}
    	else
    	{
    		//increment big button index
    		iIndexOfBigButton++;
    		
    		//keep it within the visible slots
    		if(iIndexOfBigButton >= iSlotsOnScreen)
    		{
    			// With 4 slots on screen the index stops at 3 however many shifts are made.
    			iIndexOfBigButton = iSlotsOnScreen - 1;
    		}
    		
    		//redraws the status button
    		redrawTabbar();
    	}
    }
    
    
	//----------------------------------------------------------------------------------------------------------------------------------
	public boolean isLastStation()
	{
		// The station number is computed only for logging; the result depends only on the big
		// index.
		int stationnumber = 0; //on item
		if(iStatus != 0)
		{
			if(iStatus == 3)
			{
				//first item
				stationnumber = 1;
			}
			else if(iStatus > 3)
			{
				stationnumber = ((iStatus - 1) / 2); 
			}
			else if(iStatus == 1)
			{
				//last item of the list
				stationnumber = (this.iNumberOfStops); 
			}
		}

		String log = "Station: " + stationnumber + "/" + this.iNumberOfStops;
		Timber.d("" + log);

		log = "bigButton: " + iIndexOfBigButton + "/" + iSlotsOnScreen;
		Timber.d("" + log);

    	// True once the big index reaches iSlotsOnScreen - 1, e.g. index 3 with 4 slots.
    	if(iIndexOfBigButton >= (iSlotsOnScreen - 1))
			return true;
		
		return false;
	}

	public String getNumberOfStepAsString()
	{
		// Status 3 maps to station 1, statuses above 3 to (s - 1) / 2 (5 and 6 give 2), status 1
		// to the total, and 0 or 2 to 0.
		int stationnumber = 0; //on item
		if(iStatus != 0)
		{
			if(iStatus == 3)
			{
				//first item
				stationnumber = 1;
			}
			else if(iStatus > 3)
			{
				stationnumber = ((iStatus - 1) / 2);
			}
			else if(iStatus == 1)
			{
				//last item of the list
				stationnumber = (this.iNumberOfStops);
			}
		}

		//only report a station once slots exist
		if(arrSlots != null && arrSlots.size() > 0)
		{
			// Returns an empty string until buildTabbar has created slots.
			return "Station: " + stationnumber + "/" + this.iNumberOfStops;
		}

		return "";
	}

	public Integer getNumberOfStepAsInt()
	{
		// Same mapping as getNumberOfStepAsString, but returned even when no slots exist.
		int stationnumber = 0; //on item
		if(iStatus != 0)
		{
			if(iStatus == 3)
			{
				//first item
				stationnumber = 1;
			}
			else if(iStatus > 3)
			{
				stationnumber = ((iStatus - 1) / 2);
			}
			else if(iStatus == 1)
			{
				//last item of the list
				stationnumber = (this.iNumberOfStops);
			}
		}

		return stationnumber;
	}

	/**
	 * Changes only enabled state, not visibility, size or listener, and makes no redraw.
	 */
	public void enableBigButton() {
		int nSlots = arrSlots.size();

		// only the big button stays enabled
		for(int i = 0; i < nSlots; i++)
		{
			RelativeLayout rel = arrSlots.get(i);
			Button btn = (Button) rel.findViewById(R.id.btnMultistop);
			if(btn != null)
			{

				if(i == iIndexOfBigButton)
				{
					btn.setEnabled(true);
				}
				else
				{
					btn.setEnabled(false);
				}
			}

		}
	}

	public void setStopListSize(int iCount)
	{
		// Only stored; the station counters use it on their next call.
		this.iNumberOfStops = iCount;
	}
}
