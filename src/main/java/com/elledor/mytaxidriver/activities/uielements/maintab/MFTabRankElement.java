/*
 * Turns the tab into a rank display. On each rank broadcast it asks the driver interactor for the
 * driver's own rank and the driver count. It then either shows coloured text over a blank icon or
 * falls back to the normal icon. It replaces the inherited touch listener with one that leaves the
 * icon alone while the rank text is visible, yet still sends the reset and release broadcasts. The
 * rank receiver lives on the application context and is removed in doDestroy after the parent's
 * cleanup.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IChatroom;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IMaptalk;

import timber.log.Timber;

public class MFTabRankElement extends MFTabButtonElement{

	/**
	 * Overlay label centred horizontally. Its visibility is the flag that decides whether touches
	 * may swap the icon.
	 */
	TextView tvRankText;
	
	// ######## IPC ######################
	private BroadcastReceiver mRankReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// test if driver/ manager given for ranks			
			handleRankPush();							
		}		
	};
	// ###################################
	
	public MFTabRankElement(Context context, int style, Drawable nd, Drawable pd, String buttontext, String touchup) {
		super(context, style, nd, pd, buttontext, touchup);

		tvRankText = new TextView(context);
		LayoutParams mrankparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(GraphicTools.isLargeScreen(context))
		{
			mrankparams.setMargins(0, GraphicTools.getPixelsFromDips(context,15), 0, 0);
			tvRankText.setTextSize(30.0f);
		}
		mrankparams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
		
		tvRankText.setLayoutParams(mrankparams);
		tvRankText.setTextColor(	mContext.getResources().getColor(R.color.orange5));
		tvRankText.setTextSize(25.0f);
		tvRankText.setText("-/-");
		tvRankText.setVisibility(INVISIBLE);
		
		addView(tvRankText);
		tvRankText.setVisibility(INVISIBLE);
		
		// Touch
		btnInvisible.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (v.getContext() != null)
					v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));				
				
				// Ranking on -> dont interact with button
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// While the rank text is showing, the blank icon stays in place behind it.
					if (tvRankText.getVisibility() != VISIBLE)
						imgMini.setImageDrawable(pressedDrawable);					
				}
				else if( event.getAction() == MotionEvent.ACTION_UP)
				{
					if (tvRankText.getVisibility() != VISIBLE)
						imgMini.setImageDrawable(normalDrawable);
					Timber.d("ACTION_UP");
					Timber.d(touchupAction + "");					
					mContext.sendBroadcast(new Intent(touchupAction));
				}
				else if ( event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					if (tvRankText.getVisibility() != VISIBLE)
						imgMini.setImageDrawable(normalDrawable);
				}
								
				return false;
			}
			
		});
		
		// Unlike the parent's receiver, this one is registered on the application context, which
		// matches the unregister in doDestroy.
		IntentFilter filter = new IntentFilter("com.elledor.mytaxidriver.intent.action.RANK");
		ContextCompat.registerReceiver(context.getApplicationContext(), mRankReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);	
		
	}

	public void resetSectorLabel()
	{
		tvButtonText.setText(R.string.Button_Rank);
		tvButtonText.setTextColor(	mContext.getResources().getColor(R.color.white));
	}

	/**
	 * Hiding the text also lets touches swap the icon again.
	 */
	public void showRankImage()
	{
		tvRankText.setVisibility(INVISIBLE);
		imgMini.setImageDrawable(normalDrawable);	 
	}
	
	/**
	 * The rank and the driver count only choose the colour; the displayed text comes from
	 * getInfoForDisplay. The thresholds are one third and two thirds of the count. With 9 drivers
	 * they are 3.0 and 6.0, so ranks 1 and 2 are green, 3 to 5 yellow, and 6 and up orange. Rank 1
	 * is always green, even with 1 or 2 drivers, where one third falls below 1.
	 */
	public void showRankText(int rank, int numberOfDrivers)	
	{
		int iGreen = R.color.green6;
		String strItem;		
		
		strItem =  getDriver().getInfoForDisplay();
		float fdrittel = (float)numberOfDrivers/3.0f;
		float fzweidrittel = 2.0f*(float)fdrittel;

		try
		{
			// Tab style 2 uses a different green. Any exception in this block falls back to
			// orange.
			if (getVars().getTabStyle() == 2)
				iGreen = R.color.grassgreen;
			else
				iGreen = R.color.green6;

			if (rank == 1)
				tvRankText.setTextColor(	mContext.getResources().getColor(iGreen));
			else if (rank < fdrittel ) // grün
				tvRankText.setTextColor(	mContext.getResources().getColor(iGreen));
			else if (rank >= fdrittel && rank < fzweidrittel)
				tvRankText.setTextColor(	mContext.getResources().getColor(R.color.yellow5));
			else if ( rank >= fzweidrittel)
				tvRankText.setTextColor(	mContext.getResources().getColor(R.color.orange5));
		}
		catch (Exception e)
		{
			tvRankText.setTextColor(	mContext.getResources().getColor(R.color.orange5));
		}

		tvRankText.setText(strItem);
		tvRankText.setVisibility(VISIBLE);		
		tvRankText.setTypeface(Typeface.DEFAULT_BOLD);

		imgMini.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tab_blank));
	}
	
	@Override
	public  void doDestroy()
	{
		// Parent cleanup runs first. A null mContext skips the unregister entirely.
		super.doDestroy();
		if (mContext != null)
		{
			try
			{
				mContext.getApplicationContext().unregisterReceiver(mRankReceiver);
				mRankReceiver = null;
			}
			catch (Exception e)
			{
			}
		}
	}
	
	
	public void handleRankPush()
	{
		int iRank = 0;
		int iDrivers = 0;		
	
		// If the registry or the driver is unavailable, both values stay 0, and that selects the
		// plain icon.
		if (DependencyRegistry.getInstance().notNull() && getDriver() != null)
		{
			iRank = getDriver().getOwnRank();
			iDrivers = getDriver().getNumberOfDrivers();
		}
		
		// A zero rank or a zero driver count means there is no ranking data, so the plain icon is
		// shown.
		if (iDrivers != 0 && iRank != 0)	// driver / manager exists
		{
			showRankText(iRank, iDrivers);
		}	
		else
		 {
			showRankImage();
		}
	}
	
	/**
	 * Each getter looks up its dependency in the registry singleton at call time. The static
	 * variants serve code that has no instance.
	 */
	protected IConfigurator getConfig() {
		return DependencyRegistry.getInstance().configurator(); };
	protected Router getRouter() {
		return DependencyRegistry.getInstance().router(); };
	protected IDriverAdministrator getDriver() {
		return DependencyRegistry.getInstance().driver(); };
	protected IChatroom getChatroom() {
		return DependencyRegistry.getInstance().chatroom(); };
	protected Vars getVars() {
			return DependencyRegistry.getInstance().vars(); };
	protected IAlerts getAlerts() {
		return DependencyRegistry.getInstance().alerts(); };
	protected IMaptalk getMaptalk() {
		return DependencyRegistry.getInstance().maptalk(); };
	protected static Vars getStaticVars() {
			return DependencyRegistry.getInstance().vars(); };
	protected static IConfigurator getStaticConfig() {
		return DependencyRegistry.getInstance().configurator(); };
	protected static Router getStaticRouter() {
				return DependencyRegistry.getInstance().router(); };
}
