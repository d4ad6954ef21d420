/*
 * Adds a highlight state to the tab icon. Two broadcasts drive it: one switches the icon to the
 * highlight drawable and the other switches it back to the normal drawable. Both receivers are
 * registered on the application context, and the unregister calls must use that same context.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

public class MFTabChatElement extends MFTabButtonElement {
	
	// ############## LIGHTS ON ############
	private BroadcastReceiver lightOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			makeChatIconYellow();
		}
	};
	// ###########  LIGHT OFF ##############
	private BroadcastReceiver lightOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)			
		{
			resetChatLight();
		}
	};
	// #######################################

	Drawable  highlightDrawable;
		
	public MFTabChatElement(Context context, int style, Drawable nd, Drawable pd, Drawable light, String buttontext, String touchup) {
		super(context, style, nd, pd, buttontext, touchup);
		// A release on the tab restores normalDrawable through the inherited touch listener, so a
		// release also clears the highlight.
		highlightDrawable = light;
	
		
		// #### chat light receivers #########
		IntentFilter filter = new IntentFilter("com.elledor.taxibutton.intent.action.chatlightson");
		ContextCompat.registerReceiver(context.getApplicationContext(), lightOnReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		filter = new IntentFilter("com.elledor.taxibutton.intent.action.chatlightsoff");
		ContextCompat.registerReceiver(context.getApplicationContext(), lightOffReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		//#############################

	}

	
	
	public void resetChatLight() 
	{
		if (imgMini != null)
			imgMini.setImageDrawable(normalDrawable);
	}
	
	public void makeChatIconYellow() 
	{
		if (imgMini != null)
			imgMini.setImageDrawable(highlightDrawable);
	}
	
	@Override
	public void doDestroy()
	{
		super.doDestroy();
		// onDestroy is public and can also be called on its own. Each receiver is nulled after a
		// successful unregister, so a repeated call skips it.
		onDestroy();
	}
	
	public void onDestroy()
	{		
		if (lightOnReceiver != null)
		{
			try
			{
				// Must be the application context, because that is the context the receiver was
				// registered on.
				mContext.getApplicationContext().unregisterReceiver(lightOnReceiver);
				lightOnReceiver = null;
			}
			catch (Exception e)
			{			
			}
		}	
		
		if (lightOffReceiver != null)
		{
			try
			{
				mContext.getApplicationContext().unregisterReceiver(lightOffReceiver);
				lightOffReceiver = null;
			}
			catch (Exception e)
			{			
			}
		}	
	}
}
