/*
 * Shares a routed screen number, two app-local broadcast receivers and two optional voice tabs
 * among AppCompat-based screens. onCreate registers the push-up and RoVoice receivers on the
 * application context, runs the subclass setup(), and then inflates the RoVoice and play tabs into
 * the layout whose id setup() leaves in mLayoutIdentifier. A push-up broadcast moves the router to
 * screen 20 only while this screen is active, and the back key routes to screen 19. onPause stores
 * the screen number as last visited, and onDestroy calls the afterDestroy hook between
 * unregistering the two receivers. Activity results are passed straight to the superclass.
 */
package com.elledor.mytaxidriver.activities.metro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseAppCompatActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;

import timber.log.Timber;

public abstract class AutoBaseAppCompatActivity extends BaseAppCompatActivity {

   /**
    * Default 19 is the screen treated as the auto screen by the back key and showPlayButton; it is
    * also saved in onPause and checked in handleBlueUp.
    */
   protected int mScreenNumber = 19;
   /**
    * Set by setup(); if no view has this id, the tabs are inflated but never attached, and they
    * are not retried.
    */
   public int mLayoutIdentifier = 0;
   protected IConfigurator config=null;
   IAutoBasePresenter presenter = DependencyRegistry.getInstance().getAutoBasePresenter();
   /**
    * rovoiceButtonPressed cancels the pending auto-hide runnable on this handler.
    */
   public Handler handler = new Handler();
   public RelativeLayout rovoicetab = null;
   Friend rovoicefriend = null;
   Runnable runHideRoVoiceButton = null;
   public RelativeLayout playvoicetab = null;
   public void setScreenNumber(int screen){
      this.mScreenNumber = screen;
   }

   /**
    * Called in onCreate after the receivers are registered and before the tabs are prepared.
    */
   public abstract void setup();

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  config = getConfig();

  // Not exported and tied to the application context, which outlives the activity, so onDestroy
  // must unregister both receivers.
  IntentFilter filterRefresh = new IntentFilter("com.elledor.taxibutton.intent.action.ACTION_BLUETOOTHPUSHUP");
  ContextCompat.registerReceiver(this.getApplicationContext(), mBlueUpReceiver, filterRefresh, ContextCompat.RECEIVER_NOT_EXPORTED);

  IntentFilter filterRefresh2 = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWROMICRO");
  ContextCompat.registerReceiver(this.getApplicationContext(), mRoVoiceReceiver, filterRefresh2, ContextCompat.RECEIVER_NOT_EXPORTED);

  // call abstract method to setup layout etc
  // subclass should implement this
  setup();

  // Prepare RoVoiceTab
  prepareRoVoiceTab();

  // Prepare PlayTab
  preparePlayTab();

 }


 @Override
 protected void onResume() {
  // Exceptions from super.onResume or afterResume are swallowed.
  try{
   super.onResume();
   afterResume();
  }
  catch(Exception ex){}
 }

 @Override
 protected void onPause() {
  super.onPause();
  getVars().setLastVisitedScreen(mScreenNumber);
  afterPause();
 }

 @Override
 protected void onDestroy() {
  // Nulled even when unregistering fails, so a repeated destroy skips it.
  if (mRoVoiceReceiver != null){
   try{
    this.getApplicationContext().unregisterReceiver(mRoVoiceReceiver);
    mRoVoiceReceiver = null;
   }
   catch(Exception ex){
    mRoVoiceReceiver = null;
   }
  }
  afterDestroy();
  safeUnregister(mBlueUpReceiver);
  super.onDestroy();
 }


 /**
  * Clears the shared stop flags so polling can restart when the screen resumes.
  */
 public void afterResume(){
  getVars().setStopPollingImmediately(false);
  getVars().setBCompleteStop(false);

  MainActivity mainAct = (MainActivity)this.getParent();
 }

 public void afterPause() {

 }

 public void afterDestroy(){

 }

 /**
  * Null is skipped and any unregister exception is ignored.
  */
 public void safeUnregister(BroadcastReceiver br){
  if (br != null){
   try{this.getApplicationContext().unregisterReceiver(br);}catch(Exception ex){}
  }
 }

 private BroadcastReceiver mBlueUpReceiver = new BroadcastReceiver()
 {
  @Override
  public void onReceive( Context context, Intent intent)
  {
   /*Execute command on UI thread */
   runOnUiThread(new Runnable() {
    @Override
    public void run() {
     handleBlueUp();
    }
   });
  }
 };

 private BroadcastReceiver mRoVoiceReceiver = new BroadcastReceiver()
 {
  @Override
  public void onReceive( Context context, Intent intent )
  {
   Bundle extras=intent.getExtras();

   // Broadcasts without extras are dropped; a missing driverid arrives as null.
   if (extras != null){
    String driverid = extras.getString("driverid");

    showRoVoiceButton(driverid);
   }


  }
 };



 public void handleBlueUp() {
  Timber.d("handleBlueUp");
  // Pushes seen while another screen is active are ignored.
  if (getRouter().isScreenActive(mScreenNumber)){
   getRouter().switchTo(20);
  }
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if(	   (keyCode == KeyEvent.KEYCODE_BACK)
          ) {
   // BACK_BUTTON Pressed
   getRouter().switchTo(19); // autoscreen
   // Consuming the key stops the default back handling.
   return true;
  }

  return super.onKeyDown(keyCode, event);
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
  // No QR handling here; results go to the superclass unchanged.
  super.onActivityResult(requestCode, resultCode, intent);
 }

 public void preparePlayTab(){

  // With voice transmission disabled the tab stays null, so the show and hide methods do nothing.
  if (Maptalk.flagAllowMaptalkVoiceTransmission){

   if (playvoicetab==null){
    RelativeLayout parent = (RelativeLayout)findViewById(mLayoutIdentifier);
    LayoutInflater li = getLayoutInflater();
    // Not attached by the inflater; added by hand and kept hidden until showPlayButton.
    playvoicetab = (RelativeLayout)li.inflate(R.layout.autoplayvoicetab, parent, false); //layout element

    if (playvoicetab != null && parent != null){
     parent.addView(playvoicetab);
     playvoicetab.setVisibility(View.GONE);
    }
   }

   if (playvoicetab!=null){
    Button btnPlayRo = (Button)playvoicetab.findViewById(R.id.btnPlayRo);
    if (btnPlayRo!=null){
     btnPlayRo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
       // The deadman reset is broadcast before the presenter is called.
       sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET")); //Reset deadman's switch
       presenter.playButtonPressed();


      }
     });
    }
   }
  }
 }

 public void prepareRoVoiceTab(){

  if (Maptalk.flagAllowMaptalkVoiceTransmission){

   if (rovoicetab==null){
    RelativeLayout parent = (RelativeLayout)findViewById(mLayoutIdentifier);
    LayoutInflater li = getLayoutInflater();
    rovoicetab = (RelativeLayout)li.inflate(R.layout.autorovoicetab, parent, false); //layout element

    if (rovoicetab != null && parent != null){
     parent.addView(rovoicetab);
     rovoicetab.setVisibility(View.GONE);
    }
   }

   if (rovoicetab!=null){
    Button btnRo = (Button)rovoicetab.findViewById(R.id.btnRo);
    if (btnRo!=null){
     btnRo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
       sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET")); //Reset deadman's switch
       rovoiceButtonPressed();

      }
     });
    }
   }


   // The hide runnable exists only when the flag is on.
   createRovoiceRunnableIfNull();

  }


 }

 public void createRovoiceRunnableIfNull(){
  if (runHideRoVoiceButton==null){
   runHideRoVoiceButton = new Runnable() {
    public void run() {
     hideRoVoiceButton(); //Hide RoVoice button
     showPlayButton(); //Show playbutton instead
    }
   };
  }
 }



 public void showPlayButton(){



  // A count of 0 is shown as 1; 4 stays 4.
  int cnt = DependencyRegistry.getInstance().getVoiceDataHistoryManager().getVoiceHistorySize();
  if (cnt==0){
   //show at least 1 item!
   cnt = 1;
  }

  MainActivity mainAct = (MainActivity)this.getParent();

  if (playvoicetab!=null){
   TextView tabVoiceHistorySize = (TextView)this.findViewById(R.id.txtHistorySize);
   if (tabVoiceHistorySize != null){
    tabVoiceHistorySize.setText(new String(""+cnt));
   }

   // Hidden on screen 19 even though the count label is updated.
   if (getRouter().getCurrentScreen()!=19){ //only show if we are not on autoscreen currently
    playvoicetab.setVisibility(View.VISIBLE);
   }
   else
   {
    playvoicetab.setVisibility(View.GONE);
   }
  }

 }


 public void showRoVoiceButton(String driverid){

  Timber.d("AutoRed showRoVoiceButton");

 }


 public void hideRoVoiceButton(){
  if (rovoicetab!=null){
   rovoicetab.setVisibility(View.GONE);
  }
  // Clearing the friend makes a later RoVoice press open no voice activity.
  rovoicefriend=null;
 }

 public void hidePlayButton(){
  if (playvoicetab != null){
   playvoicetab.setVisibility(View.GONE);
  }
 }


 public void rovoiceButtonPressed(){

  if (handler!=null){
   // Stops a pending auto-hide from swapping in the play tab after the press.
   handler.removeCallbacks(runHideRoVoiceButton);
  }

  if (rovoicefriend!=null){
   // Opens the voice activity centred on the stored driver id.
   getRouter().doStartAutoVoiceActivityAndCenterId(rovoicefriend.driverid);
  }

  if (rovoicetab!=null){
   rovoicetab.setVisibility(View.GONE);
  }


 }

 protected void handleRovoiceReceived(){

 }

}
