/*
 * Shows a login form that doubles as a lost-password form, switched by the bLostPassword flag. In
 * login mode the main button hands nickname and password to the presenter. In lost-password mode
 * it sends the nickname field's text as an e-mail password request. onCreate registers three
 * broadcast receivers on the application context, and onDestroy unregisters them: one closes the
 * screen, one shows the spinner after activation, and one hides it after configuration. Each
 * onResume records screen 1 in the router history, shows the form again and clears both fields.
 */
package com.elledor.mytaxidriver.activities.start.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements View.OnClickListener,NetworkLayer.IHttpRequestDelegate
{
	/**
	 * Public mode flag, flipped only by BtnLostPassword; while true, BtnLogin sends a password
	 * request instead of logging in.
	 */
	public boolean bLostPassword = false;
	
	ILoginPresenter presenter = null;
	IConfigurator config = null;
	
	//##############################################
	//Activity life cycle
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null and
		// setOnClickListener throws.
		setContentView(R.layout.loginneu);
		
		SystemTools.updateScreenOrientationForActivity(this);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		presenter = DependencyRegistry.getInstance().getLoginPresenter();
		config = this.getConfig();
		
		Button btnLogin = (Button)this.findViewById(R.id.BtnLogin);
		btnLogin.setOnClickListener(this);
		
		Button btnLostPassword = (Button)this.findViewById(R.id.BtnLostPassword);
		btnLostPassword.setOnClickListener(this);
		
		//register receiver and start monitoring it
		IntentFilter filter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
		// Registered on the application context rather than the activity, so the receivers stay
		// alive until onDestroy unregisters them; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		ContextCompat.registerReceiver(this.getApplicationContext(), mFinishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		IntentFilter filterOne = new IntentFilter("com.elledor.mytaxidriver.intent.action.ACTIVATIONSUCCESS");
		ContextCompat.registerReceiver(this.getApplicationContext(), mActivateSuccess, filterOne, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		IntentFilter filtertwo = new IntentFilter("com.elledor.mytaxidriver.intent.action.CONFIGSUCCESS");
		ContextCompat.registerReceiver(this.getApplicationContext(), mConfigSuccess, filtertwo, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.BtnLogin:
			{
				if(bLostPassword == false)
				{
					TextEditImpl etNickname = (TextEditImpl)findViewById(R.id.nickET);
					TextEditImpl etPassword = (TextEditImpl)findViewById(R.id.passET);
					
					String nickname = etNickname.getText().toString();
					String password = etPassword.getText().toString();
			
					// When checkWildSpace returns true, a non-cancelable alert is shown and
					// nothing reaches the presenter; otherwise both raw strings are passed on.
					if(presenter.checkWildSpace(nickname, password))
					{
						new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_Uncomplete).setMessage(R.string.Alert_Message_Uncomplete)
					    .setCancelable(false).setPositiveButton(R.string.Button_OK, null).show();
					}
					else
					{
						this.presenter.actionRequestSetTempUsernameAndPassword(nickname, password);
					}
				}
				else
				{
					// In lost-password mode the nickname field holds the e-mail address, so only
					// that field is read.
					checkEMailAndSendPasswordRequest();
				}
			}
			break;
		
			case R.id.BtnLostPassword:
				// Each press swaps the visible field set and flips the flag, so two presses return
				// to plain login.
				if(bLostPassword == true)
				{
					showLoginFields();
					bLostPassword = false;
				}
				else
				{
					bLostPassword = true;
					showLostPasswordFields();
				}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Reuses the login widgets: the nickname field becomes the e-mail input, and the password
	 * field is INVISIBLE, so the layout keeps its space.
	 */
	public void showLostPasswordFields()
	{
		Timber.d("showLostPasswordFields");
		
		Button btnLostPassword = (Button)this.findViewById(R.id.BtnLostPassword);
		Button btnSendData = (Button)this.findViewById(R.id.BtnLogin);
		TextView tvHint = (TextView)this.findViewById(R.id.textView2);
		TextEditImpl tePassword = (TextEditImpl)this.findViewById(R.id.passET);
		
		btnLostPassword.setText(R.string.LostPassword_SignIn);
		btnSendData.setText(R.string.LostPassword_Send);
		
		tvHint.setText(getResources().getString(R.string.Enter_EMail));
		tvHint.setGravity(Gravity.CENTER);
		
		tePassword.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Exact reverse of showLostPasswordFields: restores button texts, the password hint, left
	 * alignment and the password field.
	 */
	public void showLoginFields()
	{
		Timber.d("showLoginFields");
		
		Button btnLostPassword = (Button)this.findViewById(R.id.BtnLostPassword);
		Button btnSendData = (Button)this.findViewById(R.id.BtnLogin);
		TextView tvHint = (TextView)this.findViewById(R.id.textView2);
		TextEditImpl tePassword = (TextEditImpl)this.findViewById(R.id.passET);
		
		btnLostPassword.setText(R.string.LostPassword_Button);
		btnSendData.setText(R.string.Button_Login);
		
		tvHint.setText(getResources().getString(R.string.LoginHint_Password));
		tvHint.setGravity(Gravity.LEFT);
		
		tePassword.setVisibility(View.VISIBLE);
	}
	
	public void checkEMailAndSendPasswordRequest()
	{
		Timber.d("checkEMailAndSendPasswordRequest");
		
		TextEditImpl etEMail = (TextEditImpl)this.findViewById(R.id.nickET);
		String email = etEMail.getText().toString();
		
		this.presenter.actionCheckEMailAndSendPasswordRequest(email);
	}
	
	//safe unregister a receiver 
	public void safeUnregister(BroadcastReceiver receiver) 
	{
	    // unregisterReceiver throws IllegalArgumentException for a receiver that is not
	    // registered; swallowing it lets onDestroy unregister all three without tracking which
	    // succeeded.
	    try 
	    {
	        if (receiver != null) 
	        {
	            this.getApplicationContext().unregisterReceiver(receiver);
	        }
	    }
	    catch (Exception e) 
	    {
			// ignore if not registered
	    }
	}
	
	@Override
	protected void onDestroy() 
	{
		Timber.d("OnDestroy LogIn");
		
		//Unregister receiver immediately
		safeUnregister(mFinishReceiver);
		safeUnregister(mActivateSuccess);
		safeUnregister(mConfigSuccess);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//1 = login screen
		this.getRouter().addScreenToHistory(1);
		
		// Resets the spinner on every return, so the form is visible even if an activation
		// broadcast left the spinner showing.
		hideSpinner();
		
		TextEditImpl tieNick = (TextEditImpl)this.findViewById(R.id.nickET);
		TextEditImpl tiePass = (TextEditImpl)this.findViewById(R.id.passET);
		
		// Both fields are emptied on each resume, so text typed before leaving the screen is not
		// kept.
		tieNick.setText(new String(""));
		tiePass.setText(new String(""));
		
		SystemTools.updateScreenOrientationForActivity(this);
	}
	
	public void finishSelf()
	{
		this.finish();
	}
	
	public void hideSpinner()
	{
		Timber.d("hideSpinner");
		
		ProgressBar pbMain = (ProgressBar)this.findViewById(R.id.loginProgress);
		pbMain.setVisibility(View.INVISIBLE);
		
		LinearLayout lonMain = (LinearLayout)this.findViewById(R.id.loginLayout);
		lonMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Swaps visibility with hideSpinner; both use INVISIBLE, so the layout size does not change.
	 */
	public void showSpinner()
	{
		Timber.d("showSpinner");
		
		ProgressBar pbMain = (ProgressBar)this.findViewById(R.id.loginProgress);
		pbMain.setVisibility(View.VISIBLE);
		
		LinearLayout lonMain = (LinearLayout)findViewById(R.id.loginLayout);
		lonMain.setVisibility(View.INVISIBLE);
	}
	
	//##############################################
	//Broadcast receivers
	
	//Receiver that closes this screen
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	Timber.d("onFinishReceived");
        	
        	// Finishing triggers onDestroy, which unregisters this receiver along with the other
        	// two.
        	finishSelf();
        }
    };
    
    //Receiver for successful activation
	private BroadcastReceiver mActivateSuccess = new BroadcastReceiver() 
    {
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		Timber.d("onActivateSuccess");
    		
    		// After activation, the form stays hidden behind the progress bar until the
    		// CONFIGSUCCESS broadcast calls hideSpinner.
    		showSpinner();
        }
    };
    
    //Receiver for successful configuration
	private BroadcastReceiver mConfigSuccess = new BroadcastReceiver() 
    {
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		Timber.d("onConfigSuccess");
    		
    		hideSpinner();
    	}
    };

	@Override
	public void handleResponse(String response, int iRequestId) 
	{
	}
}
