/*
 * Builds and shows the profile menu dialog, turning each button on or off from driver data, config
 * flags and the active graphic set, then wiring it to a listener. The dialog is held in a static
 * field, so any Taximenu instance dismisses a menu left open by another before building its own.
 * Each listener closes the dialog it was given and then sends a broadcast, switches the router
 * screen, or both. Most listeners send the DEADMAN_RESET broadcast first.
 */
package com.elledor.mytaxidriver.activities.uielements.taximenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.IAppCloser;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import timber.log.Timber;

public class Taximenu  extends CommonDeps{
	// settings dialog
	private static Dialog dialog;
	private IAppCloser appCloser;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs Taximenu; ShowProfileListener posts its delayed navigation here.
	 */
	Handler handler = new Handler();

	public Taximenu(IAppCloser appCloser){
		this.appCloser = appCloser;
	}
	/**
	 * GUI: create and show TaxiMenu
	 */
	public void showTaxiMenu() {
		// Dismiss failures are swallowed so that a stale or already closed dialog cannot stop a
		// new menu from opening.
		if(dialog != null){
			try{dialog.dismiss(); }catch(Exception ee){}
			dialog = null;
		}

		// The dialog is built on the activity held by the registry, while the title string comes
		// from getContext().
		dialog = new Dialog(DependencyRegistry.getInstance().activity());
		dialog.setContentView(R.layout.profiledialog);
		dialog.setTitle( getContext().getString(R.string.Title_ToProfile) );
		dialog.setCancelable(true);

		// The license button is shown only when the driver has a non-empty expiration date; at
		// click time the date is read again from the driver and handed to the alert after the menu
		// closes.
		Button btnLicenseUpdate = (Button) dialog.findViewById(R.id.btnLicenseUpdate);
		if(btnLicenseUpdate!= null){
			if(getDriver().getLicenseExpirationDate() == null || getDriver().getLicenseExpirationDate().isEmpty()) {
				btnLicenseUpdate.setVisibility(View.GONE);
			} else {
				btnLicenseUpdate.setVisibility(View.VISIBLE);
				btnLicenseUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						getAlerts().showLicenseExpirationMessage( getDriver().getLicenseExpirationDate() );
					}
				});
			}
		}

		// Same rule as the license button: hidden for a null or empty date, otherwise the click
		// closes the menu and shows the alert with a null second argument.
		Button btnPscheinUpdate = (Button) dialog.findViewById(R.id.btnPScheinUpdate);
		if(btnPscheinUpdate != null){

			if(getDriver().getPscheinExpirationDate() == null || getDriver().getPscheinExpirationDate().isEmpty()){
				btnPscheinUpdate.setVisibility(View.GONE);
			}
			else {
				btnPscheinUpdate.setVisibility(View.VISIBLE);
				btnPscheinUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						getAlerts().showPScheinExpirationMessage( getDriver().getPscheinExpirationDate(), null );
					}
				});;
			}

		}
		Button myButton = (Button) dialog.findViewById(R.id.btnShowNews);
		final Button btnFahrtenbuch = (Button) dialog.findViewById(R.id.btnFahrtenbuch);
		final Button btnShowMenu = (Button) dialog.findViewById(R.id.btnShowMenu);
		final Button btnPrivacy = (Button) dialog.findViewById(R.id.btnPrivacy);
		final Button btnLocationPrivacy = (Button) dialog.findViewById(R.id.btnLocationPrivacy);


		// graphic set 1 shows logbook and news buttons
		if(getVars().getGraphicSet() == 1){
			//driver logbook only if set in config
			if(getConfig().getLogbook() != null && getConfig().getLogbook().equals("1")){
				if(btnFahrtenbuch!= null){
					btnFahrtenbuch.setOnClickListener(new DriverLogbookListener(dialog));
					btnFahrtenbuch.setVisibility(View.VISIBLE);
				}
			}
			else {
				if(btnFahrtenbuch!= null)
					btnFahrtenbuch.setVisibility(View.GONE);
			}

			if(myButton != null){
				if(!getConfig().isPermissionNews()){
					myButton.setVisibility(View.GONE);
				} else {
					myButton.setVisibility(View.VISIBLE);
					myButton.setOnClickListener(new ShowNewsListener(dialog));
				}
			}
		}

		else {
			if(btnFahrtenbuch!= null){
				btnFahrtenbuch.setVisibility(View.GONE);
			}
			if(btnShowMenu!= null){
				btnShowMenu.setText(R.string.Button_ShowMenu); 
			}
		}


		// The show-menu button is made visible and wired in every graphic set; only its label
		// differs.
		if(btnShowMenu!= null){
			btnShowMenu.setVisibility(View.VISIBLE);
			btnShowMenu.setOnClickListener(new ShowProfileListener(dialog));
		}

		if(btnPrivacy!= null){
			btnPrivacy.setOnClickListener(new PrivacyButtonListener(dialog));
		}
		if(btnLocationPrivacy!= null){
			btnLocationPrivacy.setOnClickListener(new LocationPrivacyButtonListener(dialog));
		}

		// Unlike the buttons above, these two are used without a null check, so the layout is
		// expected to contain both.
		Button btnCloseApp = (Button) dialog.findViewById(R.id.btnCloseApp);
		btnCloseApp.setOnClickListener(new CloseAppDialogueListener(dialog));
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelProfile);
		btnCancel.setOnClickListener(new CancelListener( dialog ) );
		dialog.show();
	}

	/**
	 * Sends the reset broadcast, dismisses the dialog and clears only this listener's own
	 * reference, not the static field. The screen switch runs 500 ms later through the handler and
	 * is then posted to the activity's UI thread.
	 */
	class ShowProfileListener implements View.OnClickListener {
		private Dialog dialog;
		public ShowProfileListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.DEADMAN_RESET" ) );

			try{
				dialog.dismiss();
				dialog = null;
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DependencyRegistry.getInstance().activity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// driver profile screen
							getRouter().switchTo(5);
						}
					});

				}
			}, 500);
		}
	}
	/**
	 * The chatroom news flag is cleared before routing, so the news state is already updated when
	 * the news screen opens.
	 */
	class ShowNewsListener implements View.OnClickListener {
		private Dialog dialog;
		public ShowNewsListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.DEADMAN_RESET" ) );

			try{
				dialog.dismiss();
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}
			DependencyRegistry.getInstance().chatroom().setNewsFlag( false );
			// news screen
			getRouter().switchTo(10);
		}
	}

	/**
	 * The broadcast, the URL and the "map" return descriptor are set only when vars, jobs,
	 * activity and context are all non-null. The web-content switch is broadcast through the
	 * activity, and the dialog is dismissed in every case.
	 */
	class PrivacyButtonListener implements View.OnClickListener {
		private Dialog dialog;
		private PrivacyButtonListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			if(getVars() != null && DependencyRegistry.getInstance().jobs() != null &&
					DependencyRegistry.getInstance().activity() != null && getContext()!= null){
				getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.DEADMAN_RESET" ) );
				DependencyRegistry.getInstance().jobs().setCurrentContextUrl(getVars().getPrivacyUrl());
				DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor("map");
				DependencyRegistry.getInstance().activity().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT" ) );
			}
			try{
				dialog.dismiss();
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}

		}
	}
	/**
	 * Sends only the upload-hint broadcast, with no DEADMAN_RESET, and only while both activity
	 * and context exist; the dialog closes either way.
	 */
	class LocationPrivacyButtonListener implements View.OnClickListener {
		private Dialog dialog;
		private LocationPrivacyButtonListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			if(DependencyRegistry.getInstance().activity() != null && getContext()!= null){
				getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.SHOWUPLOADHINT" ) );			}
			try{
				dialog.dismiss();
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}

		}
	}
	/**
	 * Resets, closes the menu, then routes to the logbook screen directly with no delay.
	 */
	class DriverLogbookListener implements View.OnClickListener {
		private Dialog dialog;
		public DriverLogbookListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.DEADMAN_RESET" ) );

			try{
				dialog.dismiss();
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}
			// driver logbook screen
			getRouter().switchTo(17);

		}
	}
	/**
	 * Closing goes through two broadcasts, DEADMAN_RESET and then menushift; this listener does
	 * not call appCloser itself.
	 */
	class CloseAppDialogueListener implements View.OnClickListener {
		private Dialog dialog;
		public CloseAppDialogueListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.DEADMAN_RESET" ) );
			getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.menushift" ) );

			try{
				dialog.dismiss();
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}
		}
	}
	/**
	 * Cancel only sends the reset broadcast and closes the dialog; nothing else changes.
	 */
	class CancelListener implements View.OnClickListener {
		private Dialog dialog;
		private CancelListener( Dialog dialog ) {
			this.dialog = dialog;
		}

		@Override
		public void onClick( View v ) {
			getContext().sendBroadcast( new Intent( "com.elledor.taxibutton.intent.action.DEADMAN_RESET" ) );
			try{
				dialog.dismiss();
			}catch(Exception ee){
				Timber.d("main dismiss Exception");
			}
		}
	}
}
