/*
 * Keeps a tab button's icon and label in step with the cab status. One receiver listens for the
 * cab-status and busy-button actions and redraws from the status currently read through getVars().
 * The redraw replaces the normal and pressed drawables that the inherited touch listener swaps
 * between, so a press shows the opposite state. The receiver is registered on mContext during
 * construction and stays registered until doDestroy removes it.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;

public class MFTabBusyElement extends MFTabButtonElement{

	// ########## IPC  ###################
	private BroadcastReceiver mBusyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			redrawBusyButton();
		}
	};
	// ################################

	
	public MFTabBusyElement(Context context, int style, Drawable nd, Drawable pd, String buttontext,  String touchup) {
		super(context, style, nd, pd, buttontext, touchup);

		IntentFilter filter = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
		ContextCompat.registerReceiver(mContext, mBusyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		filter = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
		ContextCompat.registerReceiver(mContext, mBusyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		filter = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATEBUSYBUTTON");
		ContextCompat.registerReceiver(mContext, mBusyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

	}
	
	/**
	 * A null status or a null context leaves the button unchanged. "idle" shows the free icon,
	 * with the busy icon as the pressed image. "break" and every other status show the busy icon,
	 * with the free icon as the pressed image, and differ only in their label. Styles other than 1
	 * and 2 change only the label.
	 */
	private void redrawBusyButton()
	{
		if (getVars().getCabStatus() == null || mContext == null)
			return;

		if( getVars().getCabStatus().equals("idle"))
		{
			if (mStyle == 1)
			{				
				imgMini.setImageResource(R.drawable.tab5_free);
				normalDrawable = mContext.getResources().getDrawable(R.drawable.tab5_free);
				pressedDrawable = mContext.getResources().getDrawable(R.drawable.tab5_busy);
			}
			if (mStyle == 2)
			{
				imgMini.setImageResource(R.drawable.whitetab_usergreen);
				normalDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_usergreen);
				pressedDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_userred);
			}
			
			tvButtonText.setText(mContext.getResources().getString(R.string.Tab_Free));
		}
		else if (getVars().getCabStatus().equals("break"))
		{
			if (mStyle == 1)
			{				
				imgMini.setImageResource(R.drawable.tab5_busy);
				normalDrawable = mContext.getResources().getDrawable(R.drawable.tab5_busy);
				pressedDrawable = mContext.getResources().getDrawable(R.drawable.tab5_free);
			}
			if (mStyle == 2)
			{
				imgMini.setImageResource(R.drawable.whitetab_userred);
				normalDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_userred);
				pressedDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_usergreen);
			}
			
			tvButtonText.setText(mContext.getResources().getString(R.string.Button_Break));
		}
		else
		{
			if (mStyle == 1)
			{				
				imgMini.setImageResource(R.drawable.tab5_busy);
				normalDrawable = mContext.getResources().getDrawable(R.drawable.tab5_busy);
				pressedDrawable = mContext.getResources().getDrawable(R.drawable.tab5_free);
			}
			if (mStyle == 2)
			{
				imgMini.setImageResource(R.drawable.whitetab_userred);
				normalDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_userred);
				pressedDrawable = mContext.getResources().getDrawable(R.drawable.whitetab_usergreen);
			}
			
			tvButtonText.setText(mContext.getResources().getString(R.string.Tab_Busy));
		}
	}
	
	@Override
	public  void doDestroy()
	{
		super.doDestroy();
		// The super call has already removed the parent's passenger receiver. A single unregister
		// drops this receiver for all the actions it was registered for. The field is nulled only
		// when that call succeeds, so a failed attempt is tried again on the next destroy.
		if (mBusyReceiver != null)
		{
			try
			{
				mContext.unregisterReceiver(mBusyReceiver);
				mBusyReceiver = null;
			}
			catch (Exception e)
			{
			}			
		}
	}
	
}
