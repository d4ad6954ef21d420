/*
 * Builds a tab from three stacked views: an icon, a label at the bottom, and a transparent
 * full-size button on top that takes the touches. Touches swap the icon between the normal and
 * pressed drawables, and a release broadcasts the action given at construction. Every touch event
 * also broadcasts a deadman reset. Subclasses change this behaviour by reassigning normalDrawable
 * and pressedDrawable or by replacing the touch listener. A receiver for the check-passenger
 * action is registered on the passed context during construction and has to be removed through
 * doDestroy.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ViewIdGenerator;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;

import timber.log.Timber;

public class MFTabButtonElement extends MFTabElement {
	
	/**
	 * These are the icons shown at rest and while pressed. The touch listener reads the fields
	 * when each event arrives, so reassigning them later, as subclasses and the passenger receiver
	 * do, takes effect on the next touch.
	 */
	Drawable normalDrawable;
	Drawable pressedDrawable;
	protected Context ctx;
	protected ImageView imgMini = null;
	protected Button btnInvisible = null;
	protected TextView tvButtonText = null; 
	String strButtonText;
	/**
	 * Intent action that is broadcast on every finger release. A null value is logged as the text
	 * "null".
	 */
	String touchupAction;
	
	public MFTabButtonElement(Context context, int style, Drawable nd, Drawable pd, String buttontext, String touchup) {
		super(context, style);

		normalDrawable = nd;
		pressedDrawable = pd;
		strButtonText = buttontext;
		touchupAction = touchup;
		ctx = context;
		
		// **************** IMAGE ************************
		int ImageWidthDP = 20;
		// The icon is 20 dp square, raised to 40 dp on large screens. Only style 2 uses this size;
		// in other styles the icon fills the whole element.
		int iImageWidth = GraphicTools.getPixelsFromDips(context, ImageWidthDP);

		if(GraphicTools.isLargeScreen(context))
		{
			ImageWidthDP = 40;
			iImageWidth = GraphicTools.getPixelsFromDips(context, ImageWidthDP);
		}
		
		// Distance to top of element
		int spaceaboveimageDP = 10;
		int spaceabovetextDP = 2;
		int iSpaceAboveImage = GraphicTools.getPixelsFromDips(context, spaceaboveimageDP);
		int iSpaceAboveText = GraphicTools.getPixelsFromDips(context, spaceabovetextDP);
		
		LayoutParams mparams;
		imgMini = new ImageView(context);
		// Style 2 centres a fixed square icon 10 dp below the top. Other styles stretch the image
		// over the entire element.
		if (style == 2)
		{
			mparams = new RelativeLayout.LayoutParams(iImageWidth, iImageWidth);
			mparams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
			mparams.setMargins(0, iSpaceAboveImage, 0, 0);
			imgMini.setLayoutParams(mparams);
			imgMini.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		else
		{
			mparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imgMini.setLayoutParams(mparams);
		}
		imgMini.setImageDrawable(nd); 
		imgMini.setId(ViewIdGenerator.generateViewId());
		
		addView(imgMini);
		// **************** IMAGE END *********


		// ================= TEXT ==========
		tvButtonText = new TextView(context);
		LayoutParams mtextparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label sits at the bottom centre with a 2 dp gap below it. Its text size is 20 on
		// large screens and 10 otherwise.
		mtextparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		mtextparams.setMargins(0, 0, 0, iSpaceAboveText);
		mtextparams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
		tvButtonText.setLayoutParams(mtextparams);
		tvButtonText.setTextColor(	mContext.getResources().getColor(R.color.white));				
		
		if(GraphicTools.isLargeScreen(context))
		{			
			tvButtonText.setTextSize(20.0f);
		}
		else
		{
			tvButtonText.setTextSize(10.0f);			
		}
		
		tvButtonText.setText(strButtonText);
		
		tvButtonText.setId(ViewIdGenerator.generateViewId());		
		addView(tvButtonText);		
		// ***************** TEXT END ********

		// Button
		btnInvisible = new Button(context);		
		// Added last and sized to fill the parent, so it is drawn above the icon and label and
		// receives touches first. Its background is the emptyhome drawable instead of the default
		// button look.
		LayoutParams mbtnparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		btnInvisible.setLayoutParams(mbtnparams);
		btnInvisible.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emptyhome));
		
		btnInvisible.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The reset is sent for every event in a gesture, including moves, and not only
				// for the initial press.
				if (v.getContext() != null)
					v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imgMini.setImageDrawable(pressedDrawable);
				}
				else if( event.getAction() == MotionEvent.ACTION_UP)
				{
					imgMini.setImageDrawable(normalDrawable);
					Timber.d("ACTION_UP");
					Timber.d(touchupAction + "");					
					mContext.sendBroadcast(new Intent(touchupAction));
				}
				else if ( event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					imgMini.setImageDrawable(normalDrawable);
				}				
				// Returning false passes the event on to the Button's own handling.
				return false;
			}
		});		
		addView(btnInvisible);
		// button end		
		
		
		// register for check passenger indicator
		ContextCompat.registerReceiver(context, checkPassengerReceiver, new IntentFilter("com.elledor.taxibutton.intent.action.CHECK_PASSENGER_BUTTON"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Field initializers run after the superclass constructor and before this constructor's body,
	 * so this receiver already exists when the body registers it. It acts only on the element
	 * whose label matches the localized shift text. It changes only normalDrawable and leaves
	 * pressedDrawable as it was.
	 */
	private BroadcastReceiver checkPassengerReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
	
			String t = ctx.getResources().getString(R.string.Button_Schicht);
		
			if (strButtonText.equals(t) )
			{
				// shift button: clock icon, with passenger marker if one is active
				if (DriverAdministrator.activePassenger == null)
				{
					// Passive // 
					normalDrawable = ctx.getResources().getDrawable(R.drawable.whitetab_clock);				
					imgMini.setImageDrawable(normalDrawable);
				}
				else
				{
					// Active //
					normalDrawable = ctx.getResources().getDrawable(R.drawable.whitetab_clock_passenger);				
					imgMini.setImageDrawable(normalDrawable);
				}
				
			}
		}
	};	// ########  checkPassengerReceiver  ########
	
	/**
	 * Any exception from unregistering is swallowed, for example when the receiver is not
	 * registered on ctx. This lets destroy run more than once.
	 */
	public void  safeUnregister(BroadcastReceiver receiver )
	{
		try
		{
			if (receiver != null && ctx != null)
			{				
				ctx.unregisterReceiver(receiver);				
			}
		}
		catch (Exception e)
		{				
		}
	}

	/**
	 * Removes only the passenger receiver. Subclasses reach this through super before removing
	 * their own receivers.
	 */
	@Override
	public void doDestroy()
	{		
		if (checkPassengerReceiver != null)
			safeUnregister(checkPassengerReceiver);
	}

}
