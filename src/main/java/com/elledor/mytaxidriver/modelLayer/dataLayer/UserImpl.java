/*
 * Keeps the driver profile. A UserStore is loaded lazily from a private XML file, cached, and
 * written back on a background runner, while the login name and password are kept in a private
 * SharedPreferences file. Four app-local broadcast receivers take server XML from the intent extra
 * "result". Each routes it to a handler that parses a TaxiDriverResponse, builds a new UserData
 * through createUserdata, stores the credentials, persists the store and may broadcast a follow-up
 * action. A Context must be set, by constructor or setContext, before any storage call, and
 * getUserStore must have run before the handlers, because they read the userstore field directly.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.async.AsyncRunner;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ImageLoader;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserImpl implements User {
	/**
	 * Private app file holding the serialized UserStore; getUserStore reads it and doStoreUserData
	 * overwrites it whole.
	 */
	private final static String USERSTORE_FILE_NAME = "TaxiDriverData.xml";
	
	/**
	 * Cached store, null until getUserStore first runs; while null, doStoreUserData does nothing
	 * and the handlers cannot read userData.
	 */
	private UserStore userstore; // the store for all the user data that need to be presisted
	/**
	 * Credentials set only through setTempUsernameAndPassword; handleActivate and
	 * handleActivateFromServer store them as nickname and login, so they stay null if never set.
	 */
	private String tmpUsername = null;
	private String tmpPassword = null;
	
	public Context context = null;
	/**
	 * Two private file names: MEINFOTO receives raw image bytes, MEINFOTOB64 the Base64 text that
	 * loadMeinFoto reads back.
	 */
	public static String meinFotoFileName = "MEINFOTO";
	public static String meinFotoFileNameB64 = "MEINFOTOB64";
	/**
	 * Static, so it is shared by every instance; loadMeinFoto fills it.
	 */
	public static String b64MeinFoto;

	// The helper object which provides lifecycle management for Ansyctasks
	private final AsyncRunner asyncRunner = new AsyncRunner();

	public UserImpl() {
		super();
	}

	/**
	 * Keeps the given context; most storage methods dereference it, so the no-argument constructor
	 * needs a later setContext.
	 */
	public UserImpl(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Never returns null: a missing file, a failed open or a parse error is printed and replaced
	 * by an empty UserStore, and the result is cached for later calls.
	 */
	@Override
	public UserStore getUserStore(){
		if(userstore==null){
			UserStore userStoreTmp=null;
			
			FileInputStream fis;
			try {
				fis = context.openFileInput(USERSTORE_FILE_NAME);
				// The raw stream is first passed through SystemTools, and only its result is
				// parsed into a UserStore.
				userStoreTmp = UserStore.parseXML(SystemTools.checkIfLocalFileContainsOldModelClassAndReplaceIt(fis));
				fis.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			if(userStoreTmp==null){
				userStoreTmp = new UserStore();
			}
			userstore=userStoreTmp;
		}
			
		return userstore;
	}

	/**
	 * Asynchronous, so the file may not yet be written when this returns. The runnable reads
	 * userstore when it runs, so changes made before then are saved too. MODE_PRIVATE replaces the
	 * old file.
	 */
	@Override
	public  void doStoreUserData(){
		if(userstore==null)
			return;
		
		  asyncRunner.runInBackground(new Runnable() {

			  public void run() {
					try {
						FileOutputStream fos=context.openFileOutput(USERSTORE_FILE_NAME, Context.MODE_PRIVATE);
							userstore.toXML(fos);
						fos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			  }
		  });

	}

	/**
	 * Handles NEWUSER broadcasts; intents without extras or without a "result" string are ignored,
	 * as in the three receivers below.
	 */
	private BroadcastReceiver activateReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras()!=null)
			{
				String user_json_string = intent.getExtras().getString("result");
				
				if (user_json_string != null)
				{
					handleActivate(user_json_string);				
				}
			}
		}
	};

	private BroadcastReceiver settingsReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras()!=null)
			{
				String user_json_string = intent.getExtras().getString("result");
				
				if (user_json_string != null)
				{
					handleSettingsReceived(user_json_string);				
				}
			}
		}
	};

	private BroadcastReceiver registrationReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras()!=null)
			{
				String user_json_string = intent.getExtras().getString("result");
				
				if (user_json_string != null)
				{
					handleRegistrationReceived(user_json_string);				
				}
			}
		}
	};

	private BroadcastReceiver fromServerReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras()!=null)
			{
				String user_json_string = intent.getExtras().getString("result");
				
				if (user_json_string != null)
				{
					handleActivateFromServer(user_json_string);				
				}
			}
		}
	};

	/**
	 * Registers the four receivers on the application context, so they stay active independently
	 * of any activity until unregisterReceivers.
	 */
	@Override
	public void registerReceivers ()
	{
		IntentFilter filter = new IntentFilter("com.elledor.taxibutton.intent.action.NEWUSER");
		registerAppReceiver((activateReceiver), filter);
		
		filter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_SETTINGS");
		registerAppReceiver((settingsReceiver), filter);	
		
		filter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_REGISTRATION");
		registerAppReceiver((registrationReceiver), filter);	
		
		filter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_ACTIVATEFROMSERVER");
		registerAppReceiver((fromServerReceiver), filter);	
	} 

	/**
	 * Both branches register with the not-exported flag, so the receiver gets only broadcasts sent
	 * from within this app; ContextCompat applies the flag on versions before Tiramisu.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		Context appContext = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * Safer Receiver unRegestrirung.
	 * 
	 * @param receiver
	 */
	public void safeUnregister(BroadcastReceiver receiver){
		// Any exception, such as unregistering a receiver that was never registered, is printed
		// and swallowed. This lets unregisterReceivers run even when registerReceivers did not. A
		// null context skips the call.
		try {
			if(receiver!=null && context!=null)
				context.getApplicationContext().unregisterReceiver((receiver));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void unregisterReceivers ()
	{
		if(fromServerReceiver!=null){
			safeUnregister((BroadcastReceiver)fromServerReceiver);	
		}
		if(activateReceiver!=null){
			safeUnregister((BroadcastReceiver)activateReceiver);	
		}
		if(settingsReceiver!=null){
			safeUnregister((BroadcastReceiver)settingsReceiver);		
		}
		if(registrationReceiver!=null){
			safeUnregister((BroadcastReceiver)registrationReceiver);		
		}

	}

	/**
	 * Resets b64MeinFoto to an empty string first, so a missing file leaves it empty. The buffer
	 * is sized from available(), and the loop keeps reading until the buffer is full or read
	 * returns -1.
	 */
	public void loadMeinFoto(){
		
		FileInputStream fis;
		b64MeinFoto="";
		try {
			fis = context.openFileInput(meinFotoFileNameB64);
	    // Read the entire file into a local byte buffer.
	    byte[] buffer = new byte[fis.available()];
	    int offset = 0;
	    int count;
	    while (offset < buffer.length && (count = fis.read(buffer, offset, buffer.length - offset)) != -1) {
	      offset += count;
	    }
	    // Decodes with the platform default charset, matching getBytes() in saveMeinFoto.
	    b64MeinFoto+=new String(buffer);       
			
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Overwrites the Base64 file; a FileNotFoundException on open or an IOException on write is
	 * only printed.
	 */
	public void saveMeinFoto(String meinFotoB64){
		
		 try {
       FileOutputStream fos = context.openFileOutput(meinFotoFileNameB64, Context.MODE_PRIVATE);
       try {
         fos.write(meinFotoB64.getBytes());
        fos.close();

       } catch (IOException e) {
         e.printStackTrace();
       }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes raw bytes to a file separate from the Base64 one. close runs in its own try, so it is
	 * still attempted after a failed write.
	 */
	public void saveMeinFotoDataStream(byte[]meinFotoBytes){
		
		 try {
       DataOutputStream out = new DataOutputStream( context.openFileOutput(meinFotoFileName, Context.MODE_PRIVATE) );

       try {
         out.write(meinFotoBytes);
       } catch (IOException e) {
         e.printStackTrace();
       }

       try {
         out.close();
       } catch (IOException e) {
         e.printStackTrace();
       }

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Stored under "licenseplate" in the app's default preferences; commit writes synchronously.
	 */
	public void saveLicensePlate(String licPlate){
		SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = defaultSharedPrefs.edit();
		
		edit.putString("licenseplate", licPlate);
		
		edit.commit();
	}

	/**
	 * Only used for registration replies. Name and password come from the response itself, and
	 * pushNotification is carried over from the current userData, so userstore and its userData
	 * must be non-null. Without m_newDriver nothing changes.
	 */
	private void saveXMLUserDataToStore(TaxiDriverResponse ntd){

		if(ntd.m_newDriver!=null){
			UserStore.UserData oldUserData = userstore.userData;
			UserStore.UserData xmluserdata=createUserdata(ntd.m_newDriver.username, ntd.m_newDriver.password, ntd.m_newDriver);
			saveLicensePlate(ntd.m_newDriver.licenseplate);
			xmluserdata.pushNotification=oldUserData.pushNotification;
			this.userstore.userData=xmluserdata;
			
			// save username and password
			saveUsernameAndPassword(xmluserdata.nickname, xmluserdata.password);
			
			// persist user data
			doStoreUserData();
		}
	}

	@Override
	public void saveUsernameAndPassword(String username, String password){
		  // The preferences file is named after the class's simple name, which getUsername,
		  // getPassword and deleteUsernameAndPassword also use.
		  SharedPreferences.Editor editor = context.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
	    editor.putString("username", username);
	    editor.putString("password", password);
		  editor.commit();
	}

	@Override
	public void deleteUsernameAndPassword(){
		  SharedPreferences.Editor editor = context.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
	    // A null value on a SharedPreferences editor removes the key, so the getters then return
	    // their null default.
	    editor.putString("username", null);
	    editor.putString("password", null);
		  editor.commit();
	}
	
	@Override
	public String getUsername(){
	  // Returns null when no context is set or the key is absent.
	  if( context !=null ){
	    SharedPreferences prefs = context.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
	    if(prefs!=null){
		    return prefs.getString("username", null);
	    }
	  }
	  return null;
	}

	@Override
	public String getPassword(){
		SharedPreferences prefs = context.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
		if(prefs!=null){
			return prefs.getString("password", null);
		}
		return null;
	}

	/**
	 * Every text field is set to an empty string. The store is persisted and the saved credentials
	 * are removed, so doCheckIsRegistered then reads no credentials from this class's preferences.
	 */
	@Override
	public void DeleteProfile()
	{
		UserStore.UserData ud = new UserStore.UserData();
		ud.nickname = "";
		ud.password = "";
		ud.phone = "";
		ud.salutation = "";
		ud.forename = "";
		ud.lastname = "";
		ud.street = "";
		ud.streetnumber = "";
		ud.plz = "";
		ud.city = "";
		ud.taxiid = "";
		ud.company = "";
		ud.taxisize = "";
		ud.advertiseid = "";
		userstore.userData = ud;
		// persist user data
		doStoreUserData();
		deleteUsernameAndPassword();
		
	}

	/**
	 * Handles NEWUSER replies. The nickname and login come from the temp fields, not the response,
	 * and pushNotification is not carried over. If a photo URL is present it is fetched on a
	 * thread with this instance passed along. On success it broadcasts ACTIVATIONSUCCESS and asks
	 * the REST layer for a config request.
	 */
	@Override
	public void handleActivate(String userstring){
		
		TaxiDriverResponse ntd = new TaxiDriverResponse();
		ntd.requesttype=0;
		ntd.parseXML(userstring);
		
		if(ntd!=null && ntd.m_newDriver !=null){

			UserStore.UserData xmluserdata=createUserdata(tmpUsername, tmpPassword, ntd.m_newDriver);
			saveLicensePlate(ntd.m_newDriver.licenseplate);
			
			if(ntd.m_newDriver.foto!=null && ntd.m_newDriver.foto.length()>0){
				final ImageLoader imageLoader = new ImageLoader();
				imageLoader.fetchDrawableOnThread(ntd.m_newDriver.foto, null, this, false);
			}
			this.userstore.userData=xmluserdata;
			
			// save username and password
			saveUsernameAndPassword(tmpUsername, tmpPassword);

			// persist user data
			doStoreUserData();
			
			Intent i = new Intent("com.elledor.mytaxidriver.intent.action.ACTIVATIONSUCCESS");
			context.getApplicationContext().sendBroadcast(i);
			
			DependencyRegistry.getInstance().rest().doIssueConfigRequest();
		}
	}

	/**
	 * Settings replies keep the stored nickname and pushNotification; all other fields come from
	 * the response. Requires userstore.userData to be non-null.
	 */
	@Override
	public void handleSettingsReceived(String resultstring){
		TaxiDriverResponse ntd = new TaxiDriverResponse();
		ntd.requesttype=0;
		ntd.parseXML(resultstring);
		
		if(ntd!=null && ntd.m_newDriver !=null){
			UserStore.UserData oldUserData = userstore.userData;
			UserStore.UserData xmluserdata=createUserdata(oldUserData.nickname, oldUserData.password, ntd.m_newDriver);
			xmluserdata.push=true;
			xmluserdata.pushNotification=oldUserData.pushNotification;
			this.userstore.userData=xmluserdata;
			// persist user data
			doStoreUserData();
		}
	}

	/**
	 * The success broadcast and the login toast are sent even when the reply has no driver data
	 * and saveXMLUserDataToStore therefore changes nothing.
	 */
	@Override
	public void handleRegistrationReceived(String resultstring){
		TaxiDriverResponse ntd = new TaxiDriverResponse();
		ntd.requesttype=0;
		ntd.parseXML(resultstring);

		saveXMLUserDataToStore(ntd);
		Intent i = new Intent("com.elledor.mytaxidriver.intent.action.ACTIVATIONSUCCESS");
		context.getApplicationContext().sendBroadcast(i);
		
		ToastHandler.getToastInstance(context, context.getString(R.string.TOAST_Loginok), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The nickname comes from aNickname and the remaining fields from m_newDriver. Coordinates are
	 * cleared and push is set to true. Push registration data is copied field by field into a new
	 * object and stays at its default when the response has none.
	 */
	private UserStore.UserData createUserdata(String aNickname, String aPass, TaxiDriverResponse.Newdriver m_newDriver){
		UserStore.UserData xmluserdata = new UserStore.UserData();
		xmluserdata.nickname=aNickname;
		xmluserdata.password=m_newDriver.password;
		xmluserdata.phone = m_newDriver.phone;
		xmluserdata.salutation = m_newDriver.salutation;
		xmluserdata.forename = m_newDriver.forename;
		xmluserdata.lastname = m_newDriver.lastname;
		xmluserdata.street = m_newDriver.street;
		xmluserdata.streetnumber = m_newDriver.streetnumber;
		xmluserdata.plz = m_newDriver.plz;
		xmluserdata.city = m_newDriver.city;
		xmluserdata.taxiid = m_newDriver.taxiid;
		xmluserdata.company = m_newDriver.company;
		xmluserdata.taxisize = m_newDriver.taxisize;
		xmluserdata.currentlongitude = null;
		xmluserdata.currentlatitude = null;
		xmluserdata.motto = m_newDriver.motto;
		xmluserdata.push = true;
		if(m_newDriver.androidPushRegistrationData!=null){
			xmluserdata.androidPushRegistrationData=new TaxiDriverResponse.AndroidPushRegistrationData();
			xmluserdata.androidPushRegistrationData.deviceid=m_newDriver.androidPushRegistrationData.deviceid;
			xmluserdata.androidPushRegistrationData.xmppid=m_newDriver.androidPushRegistrationData.xmppid;
			xmluserdata.androidPushRegistrationData.xmpport=m_newDriver.androidPushRegistrationData.xmpport;
			xmluserdata.androidPushRegistrationData.xmpppass=m_newDriver.androidPushRegistrationData.xmpppass;
			xmluserdata.androidPushRegistrationData.xmppserver=m_newDriver.androidPushRegistrationData.xmppserver;
			xmluserdata.androidPushRegistrationData.xmppservice=m_newDriver.androidPushRegistrationData.xmppservice;
		}
		return xmluserdata;
	}

	/**
	 * Like handleActivate, but requesttype is left at its default, no config request follows, and
	 * ALERT_RESTART_APP is sent on this context rather than the application context.
	 */
	@Override
	public void handleActivateFromServer(String resultstring){
		TaxiDriverResponse ntd = new TaxiDriverResponse();
		ntd.parseXML(resultstring);
		
		if(ntd!=null && ntd.m_newDriver !=null){

			UserStore.UserData xmluserdata=createUserdata(tmpUsername, tmpPassword, ntd.m_newDriver);
			saveLicensePlate(ntd.m_newDriver.licenseplate);
			
			if(ntd.m_newDriver.foto!=null && ntd.m_newDriver.foto.length()>0){
				final ImageLoader imageLoader = new ImageLoader();
				imageLoader.fetchDrawableOnThread(ntd.m_newDriver.foto, null, this, false);
			}
			this.userstore.userData=xmluserdata;
			
			// save username and password
			saveUsernameAndPassword(tmpUsername, tmpPassword);

			// persist user data
			doStoreUserData();
			
			Intent i = new Intent("com.elledor.taxibutton.intent.action.ALERT_RESTART_APP");
			context.sendBroadcast(i);
		}
	}

	/**
	 * Checks three sources in order and stops at the first usable pair. First come this class's
	 * preferences: both values must be non-empty and not the text "null". Next come the main
	 * preferences, then the stored UserData, where both must be non-empty and the password longer
	 * than 4 characters. For example, "abcd" fails and "abcde" passes. A pair found there is
	 * written back to this class's preferences and the temp fields, so later checks and activation
	 * handlers use it.
	 */
	@Override
	public boolean doCheckIsRegistered() {

    String user_nick_name = null;
    String user_password = null;
    String username = DependencyRegistry.getInstance().user().getUsername();
    String password = DependencyRegistry.getInstance().user().getPassword();
    
    boolean isRegistered = false; 
    
    if ((username!=null) &&
		    (password!=null) &&
		    (username.equals("")==false) &&
		    (password.equals("")==false) &&
		    (username.equals("null")==false) &&
		    (password.equals("null")==false)) {
    	isRegistered = true;    	
    }
    else
    {
	    // fall back to the main preferences, then to the stored user data
	    username = DependencyRegistry.getInstance().prefs().getMainString("username", null);
	    password = DependencyRegistry.getInstance().prefs().getMainString("password", null);

		  try {
				// A store whose userData is null throws here; the exception is printed and both
				// values stay null, so that source is skipped.
				user_nick_name = DependencyRegistry.getInstance().user().getUserStore().userData.nickname;
				user_password = DependencyRegistry.getInstance().user().getUserStore().userData.password;

				} catch (NullPointerException e1) {
				e1.printStackTrace();
				}
		  
			if ( username != null && password != null && username.equals("") == false && password.equals("") == false &&
					 password.length() > 4 ) {
				   // save username and password
				   DependencyRegistry.getInstance().user().saveUsernameAndPassword(username, password);
				   DependencyRegistry.getInstance().user().setTempUsernameAndPassword(username, password);
				   isRegistered=true;
			} else if ( user_nick_name != null && user_nick_name.equals("") == false && user_password != null && user_password.equals("") == false &&
					 user_password.length() > 4 ) {
				   // save username and password
				   DependencyRegistry.getInstance().user().saveUsernameAndPassword(user_nick_name, user_password);
				   DependencyRegistry.getInstance().user().setTempUsernameAndPassword(user_nick_name, user_password);
				   isRegistered=true;
			} else {	
		       isRegistered=false;
			} 
			   
		}   
		  
	  return isRegistered;
	}
	

  @Override
  public Context getContext() {
    return context;
  }
  
  @Override
  public void setContext(Context context) {
    this.context = context;    
  }
  
  @Override
  public void setTempUsernameAndPassword(String username, String password){
    tmpUsername=username;
    tmpPassword=password;
  }

}
