/*
 * Shows one job offered to the driver, with yes and no buttons, using a presenter taken from the
 * dependency registry. setup builds the window, registers a receiver for the app's finish-self
 * action and wires every detail view to onClick. afterResume asks the presenter to load the job
 * and copies its fields into the text views only when a job is present. Every tap first broadcasts
 * a dead-man reset; only yes and no are then passed on to the presenter, and afterDestroy
 * unregisters the receiver that setup registered.
 */
package com.elledor.mytaxidriver.activities.metro.AutoFreeJobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;

import timber.log.Timber;

public class AutoFreeJobsActivity extends AutoBaseActivity implements View.OnClickListener
{
	Button buttonYes, buttonNo;

	IAutoFreeJobsPresenter presenter = null;
	/**
	 * Closes this screen when the finish-self action arrives; it is registered on the application
	 * context, so it outlives the activity unless afterDestroy unregisters it.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent i)
		{
			finishSelf();
		}
	};

	@Override
	public void setup()
	{
		// Screen number 25 is the same value afterResume records in the router history.
		mScreenNumber = 25;
		mLayoutIdentifier = R.id.autogreendetailAcceptedLayout;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// pre-setting of fullscreen and windowmode
		if(config.getFlagFullscreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////

		setContentView(R.layout.autodetailgreen2);
		SystemTools.updateScreenOrientationForActivity(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// afterResume calls the presenter without a null check, so setup must have set it before
		// the first resume.
		presenter = DependencyRegistry.getInstance().freeJobsPresenter();

		IntentFilter intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
		ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		((ImageView)findViewById(R.id.imgBack)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.relTitle)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.llautogreenDetail)).setOnClickListener(this);
		((ScrollView)findViewById(R.id.scrollautogreenDetail)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
			}
		});
		((TextView)findViewById(R.id.autogreenTitle)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.relZeit)).setOnClickListener(this);
		((TextView)findViewById(R.id.autogreenZeit)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.relStrasse)).setOnClickListener(this);
		((TextView)findViewById(R.id.autogreenStrasse)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.relOrt)).setOnClickListener(this);
		((TextView)findViewById(R.id.autogreenOrt)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.relPers)).setOnClickListener(this);
		((TextView)findViewById(R.id.autogreenPers)).setOnClickListener(this);
		((TextView)findViewById(R.id.autogreenEntf)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.relMehr)).setOnClickListener(this);
		((TextView)findViewById(R.id.autogreenMehr)).setOnClickListener(this);

		buttonYes = (Button) findViewById(R.id.autogreendetailYesButton);
		buttonNo = (Button) findViewById(R.id.autogreendetailNoButton);

		buttonYes.setOnClickListener(this);
		buttonNo.setOnClickListener(this);
	}

	@Override
	public void afterResume()
	{
		// loadJob runs first so the checks and reads below see the freshly loaded job.
		presenter.loadJob();

		getRouter().addScreenToHistory(25);
		SystemTools.updateScreenOrientationForActivity(this);

		// With no job, the buttons and texts are left as they were; nothing is hidden or cleared
		// here.
		if(presenter.getDisplayedJob() != null) {
			buttonYes.setVisibility(Button.VISIBLE);
			buttonNo.setVisibility(Button.VISIBLE);

			buttonYes.setEnabled(true);
			buttonNo.setEnabled(true);

			TextView autogreenTitle = (TextView)findViewById(R.id.autogreenTitle);
			TextView autogreenZeit = (TextView)findViewById(R.id.autogreenZeit);
			TextView autogreenStrasse = (TextView)findViewById(R.id.autogreenStrasse);
			TextView autogreenOrt = (TextView)findViewById(R.id.autogreenOrt);
			TextView autogreenPers = (TextView)findViewById(R.id.autogreenPers);
			TextView autogreenEntf = (TextView)findViewById(R.id.autogreenEntf);
			TextView autogreenMehr = (TextView)findViewById(R.id.autogreenMehr);

			autogreenTitle.setText(presenter.getHeadline());

			// Concatenating with an empty string turns a null street or city into the text "null"
			// instead of failing.
			autogreenStrasse.setText(new String(""+ presenter.getDisplayedJob().street));
			autogreenOrt.setText(new String(""+ presenter.getDisplayedJob().city));
			autogreenMehr.setText(presenter.getDisplayedJob().userinfo);
			// For example, a taxisize of 4 shows the guest-count label followed by ":4".
			autogreenPers.setText(new String(""+getResources().getString(R.string.Detail_NumberGuests))+":"+ presenter.getDisplayedJob().taxisize);
			autogreenZeit.setText(new String(Utils.getTimeString(presenter.getDisplayedJob(), this)));
			// For example, a distance of 3 shows as "3" followed by a space and the kilometre unit
			// string.
			autogreenEntf.setText(presenter.getDisplayedJob().distance+" " +getString(R.string.Unit_Kilometers) );
		}
	}

	@Override
	public void afterDestroy()
	{
		// The field is nulled after unregistering, so a second call skips this block; any
		// exception from unregistering is swallowed.
		if (mFinishReceiver != null)
		{
			try
			{
				getApplicationContext().unregisterReceiver(mFinishReceiver);
				mFinishReceiver = null;
			} catch (Exception e)
			{
			}
		}
	}

	public void finishSelf()
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// The reset is sent for every view wired to this listener, even taps that are not on yes
		// or no.
		sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

		handleClickOnButton(v);
	}

	@Override
	public void afterPause()
	{
		hideRoVoiceButton();
		hidePlayButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		Timber.d("Key down");
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back always opens the jobs activity and counts as handled, so super.onKeyDown never
			// runs for it.
			getRouter().doStartAutoJobsActivity();
			handled = true;
		}

		if (!handled)
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void handleClickOnButton(View v)
	{
		// Only the two button ids lead to presenter calls; taps on any other view end here with no
		// further effect.
		int id = v.getId();

		if(id == R.id.autogreendetailNoButton) {
			presenter.noButtonClicked();

		} else if(id == R.id.autogreendetailYesButton) {
			presenter.yesButtonClicked();
		}
	}
}
