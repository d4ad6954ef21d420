/*
 * Shows the details of one updated job, picked by the token the job store holds for this screen,
 * and colours in yellow each field that the job's recorded change marks as altered. onCreate does
 * only the wiring: the title, each field row and text, the back image, the OK button and the back
 * key all send the driver to router screen 3. It also registers two app-internal broadcast
 * receivers, one for a deleted job and one that closes the activity. onResume does the data work
 * each time the screen comes forward, so a new token or changed job data is picked up on return,
 * and onDestroy unregisters both receivers.
 */
package com.elledor.mytaxidriver.activities.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobChange;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class UpdateJobActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the job shown last. It stays null until a resume finds the job, and keeps its old
	 * value when a later resume finds no token or no job.
	 */
	TaxiDriverResponse.Job displayedJob = null;
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smallscreen_updatejob);

		SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		
		// Auch mit diesen Click-Listenern wird die Activity geschlossen:
		((RelativeLayout) findViewById(R.id.relTitle)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.llSmallDetail)).setOnClickListener(this);
		((ScrollView) findViewById(R.id.scrollSmallDetail)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToMainActivity();
			}
		});
		
		((TextView) findViewById(R.id.smallTitle)).setOnClickListener(this);


		// Feld Zeit:
		((RelativeLayout) findViewById(R.id.relZeit)).setOnClickListener(this);
		((TextView) findViewById(R.id.smallZeit)).setOnClickListener(this);
		
		// Feld Strasse:
		((RelativeLayout) findViewById(R.id.relStrasse)).setOnClickListener(this);
		((TextView) findViewById(R.id.smallStrasse)).setOnClickListener(this);
				
		// Feld Ort:
		((RelativeLayout) findViewById(R.id.relOrt)).setOnClickListener(this);
		((TextView) findViewById(R.id.smallOrt)).setOnClickListener(this);
	
		// Feld Pers:
		((RelativeLayout) findViewById(R.id.relPers)).setOnClickListener(this);
		((TextView) findViewById(R.id.smallPers)).setOnClickListener(this);
	
		// Feld Entf:
		((TextView) findViewById(R.id.smallEntf)).setOnClickListener(this);

		// Feld Mehr:
		((RelativeLayout) findViewById(R.id.relMehr)).setOnClickListener(this);
		((TextView) findViewById(R.id.smallMehr)).setOnClickListener(this);

		// Button ok:
		Button okButton = (Button) findViewById(R.id.smalldetailOkButton);
		// Wired only when the layout has this button, since findViewById returns null otherwise.
		if (okButton != null) {
			okButton.setOnClickListener(this);
		}
        
    	// Den BroadCastReceiver registrieren, mit dem diese zeigeMap-Methode 
    	// durch Intent-Broadcasts von außen gerufen werden kann:
        // Auftrag gelöscht:
		IntentFilter myIntentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.JOBDELETED");
		// Both receivers are registered on the application context and not exported, so only
		// in-app broadcasts reach them, and onDestroy must unregister each on that same context.
		ContextCompat.registerReceiver(getApplicationContext(), mDeleteJobReceiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	
        // BroadCastReceiver installieren, mit dem diese finishSelf-Methode
        // durch Intent-Broadcasts von außen gerufen werden kann:
        IntentFilter myIntentFilter2 = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, myIntentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
	}


    // BroadcastReceiver, um die gelöschte Anzeige zu schließen:
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	zeigeMap();
        }
    };
    
	public void zeigeMap() {
		getRouter().switchTo(3);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// May be null; then nothing below runs and the views keep whatever they showed before.
		String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForUpdate();

		getRouter().addScreenToHistory(30);
		SystemTools.updateScreenOrientationForActivity(this);


		if (token != null) {
			
			// The job is looked up twice, and a null from either lookup leaves the screen
			// unchanged.
			if (DependencyRegistry.getInstance().jobs().findJobWithToken(token) != null) {

				
				displayedJob = DependencyRegistry.getInstance().jobs().findJobWithToken(token);
				if (displayedJob != null) {

					TextView txtviewTitle = (TextView) findViewById(R.id.smallTitle);
					TextView txtviewZeit = (TextView) findViewById(R.id.smallZeit);
					TextView txtviewStrasse = (TextView) findViewById(R.id.smallStrasse);
					TextView txtviewOrtPlz = (TextView) findViewById(R.id.smallOrt);
					TextView txtviewMehr = (TextView) findViewById(R.id.smallMehr);
					TextView txtviewPers = (TextView) findViewById(R.id.smallPers);
					TextView txtviewEntf = (TextView) findViewById(R.id.smallEntf);


					// Vorbestellt
					if (Utils.checkIfPreorder(displayedJob)) {
						String title = getString(R.string.Title_PreorderFor);
						if (displayedJob.customer != null) {
							txtviewTitle.setText(title + " " + displayedJob.customer.name);
						}
						else {
							txtviewTitle.setText(title + " *");
						}
					}
					// Sofort
					else {
						String title = getString(R.string.Title_JobFor);
						if (displayedJob.customer != null) {
							txtviewTitle.setText(title + " " + displayedJob.customer.name);
						}
						else {
							txtviewTitle.setText(title + " *");
						}
					}

					// Strasse:
					txtviewStrasse.setText(new String("" + displayedJob.street));
					// Ort:
					txtviewOrtPlz.setText(new String("" + displayedJob.city));
					// Mehr:
					txtviewMehr.setText(displayedJob.userinfo);
					// Pers:
					txtviewPers.setText(new String("" + this.getResources().getString(R.string.Detail_NumberGuests)) + ":" + displayedJob.taxisize);


					// Zeit:
					txtviewZeit.setText(new String(ParseTools.getTimeString(this, displayedJob.time)));

					// A distance of 12, for example, gives "12 " followed by the kilometre unit
					// string.
					String strEntf =  displayedJob.distance + " " + getString(R.string.Unit_Kilometers) ;
					txtviewEntf.setText(strEntf);

					
					// Die einzelnen Felder prüfen, ob sie verändert wurden,
					// Wenn ja, eine gelbe Schrift anzeigen:
					JobChange thischange = (JobChange) DependencyRegistry.getInstance().jobs().getMapJobChanges().get(displayedJob.token); 
					// With no entry for this job the colours are left untouched, so they keep the
					// layout colour or whatever an earlier resume set. With an entry, each field
					// is set explicitly: yellow when its flag is true and white otherwise, so a
					// field turns white again once its flag is cleared.
					if (thischange != null) {
						// Änderungen gab es oder gibt es noch:
						
						// Kundenname:
						if (thischange.namechanged == true) {
							txtviewTitle.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewTitle.setTextColor(getResources().getColor(R.color.white));
						}
						// Strasse:
						if (thischange.streetchanged == true) {
							txtviewStrasse.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewStrasse.setTextColor(getResources().getColor(R.color.white));
						}
						// Stadt:
						if (thischange.citychanged == true) {
							txtviewOrtPlz.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewOrtPlz.setTextColor(getResources().getColor(R.color.white));
						}
						// Details (userinfo):
						if (thischange.detailschanged == true) {
							txtviewMehr.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewMehr.setTextColor(getResources().getColor(R.color.white));
						}
						// Passagiere:
						if (thischange.passengerschanged == true) {
							txtviewPers.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewPers.setTextColor(getResources().getColor(R.color.white));
						}
						// Zeit:
						if (thischange.timechanged == true) {
							txtviewZeit.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewZeit.setTextColor(getResources().getColor(R.color.white));
						}
						// Entfernung:
						if (thischange.distancechanged == true) {
							txtviewEntf.setTextColor(getResources().getColor(R.color.yellow5));
						}
						else {
							txtviewEntf.setTextColor(getResources().getColor(R.color.white));
						}
					}
				}
			}
		}
	}

    @Override
    protected void onDestroy() {
        if (mFinishReceiver != null) {
    		// Both receivers were registered on the application context in onCreate, so they must
    		// be removed from that context; unregistering on another context throws
    		// IllegalArgumentException.
    		getApplicationContext().unregisterReceiver(mFinishReceiver);
        }

        if (mDeleteJobReceiver != null) {
    		getApplicationContext().unregisterReceiver(mDeleteJobReceiver);
        }
        
    	super.onDestroy();
    }
	
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	finishSelf(); 
        }
    };
    
    public void finishSelf() {
    	finish();
    }

	public void goToMainActivity() {
		getRouter().switchTo(3);
	}

	/**
	 * Shared by the title, each field row and text, the back image and the OK button, so a tap
	 * almost anywhere on the screen leaves it.
	 */
	@Override
	public void onClick(View v) {
		goToMainActivity();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed and goes to router screen 3, like a tap, instead of finishing the
		// activity; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getRouter().switchTo(3);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
