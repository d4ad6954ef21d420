/*
 * Collects driver, address and car data for a new registration and sends it through the
 * registration presenter. onCreate builds the form with the register button disabled and fills
 * three spinners. It wires a toggle button that alone can enable registering. onStart prefills
 * fields and spinner positions from the stored user data when the presenter reports a store. A
 * click on register takes the presenter's lock and stores the field values locally. It then
 * validates them and checks that the two passwords match, and only then saves them and requests
 * the registration. The back key routes to screen 1, and a FINISHSELF broadcast closes the screen.
 */
package com.elledor.mytaxidriver.activities.start.registration;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;

import timber.log.Timber;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener
{
	IRegistrationPresenter presenter = null;
	/**
	 * Toggle state; the register button is enabled only while this is true. It starts false, so
	 * registering needs one press of the toggle first.
	 */
	protected boolean allowWirecard = false;
	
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
		
		setContentView(R.layout.register);
		setTheme(android.R.style.Theme_Black );
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		presenter = DependencyRegistry.getInstance().getRegistrationPresenter();
		
		//Register selection 
		Button btnRegister = (Button)this.findViewById(R.id.button1);
		btnRegister.setOnClickListener(this);
		btnRegister.setText(R.string.Button_Register);
		// Starts disabled and grey; toggleWirecardRegistration is the only place in this class
		// that enables it.
		btnRegister.setEnabled(false);
		btnRegister.setTextColor(getResources().getColor(R.color.lightgrey));
		
		//create salutation spinner
		String sMr = this.getString(R.string.Register_GenderMale);
		String sMs = this.getString(R.string.Register_GenderFemale);
		
		// Spinner positions 0 and 1 map to these two entries; the salutation is stored as that
		// position, and onStart restores it only for 0 or 1.
		String aChoice[]={sMs,sMr};
		
		Spinner sSalutation = (Spinner)findViewById(R.id.spinner1);
		ArrayAdapter<String> aSalutationAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,aChoice);
		aSalutationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sSalutation.setAdapter(aSalutationAdapter);
					
		//create manufacturer spinner
		Spinner sManufacturer = (Spinner)findViewById(R.id.spinner2);
		// The manufacturer is stored as a list position, not a name, so restoring in onStart
		// depends on getHersteller returning the same order each time.
		ArrayAdapter<String> aManufacturerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getVars().getHersteller());
		aManufacturerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sManufacturer.setAdapter(aManufacturerAdapter);
		
		//create color spinner
		Spinner sColor = (Spinner) findViewById(R.id.spinner3);
		ArrayAdapter<String> aColorAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, getVars().getCarColorTitles() );
		aColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sColor.setAdapter(aColorAdapter);
		
		Button btnRegisterWirecard = (Button)this.findViewById(R.id.btnRegisterWirecard);
		// The toggle button is looked up defensively; without it the register button stays
		// disabled.
		if (btnRegisterWirecard != null)
		{
			btnRegisterWirecard.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Click listeners already run on the UI thread, where runOnUiThread executes
					// the action at once.
					runOnUiThread(new Runnable() 
		    		{
		    			@Override
		    			public void run()
		    			{
		    				toggleWirecardRegistration();
		    			}
		    		});
				}
			});
		}
		
		//register receiver and start monitoring it
		IntentFilter filter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
		ContextCompat.registerReceiver(this.getApplicationContext(), mFinishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	protected void toggleWirecardRegistration() 
	{
		// Each call flips the flag and sets the button's enabled state, text colour and the toggle
		// image to match; re-adding the click listener changes nothing.
		if (allowWirecard == false)
		{
			Button btnRegister = (Button)this.findViewById(R.id.button1);
			btnRegister.setOnClickListener(this);
			btnRegister.setText(R.string.Button_Register);
			btnRegister.setEnabled(true);
			btnRegister.setTextColor(getResources().getColor(R.color.white));
			
			allowWirecard = true;
			
			ImageView imgRegisterWirecard = (ImageView)this.findViewById(R.id.imgRegisterWirecard);
			imgRegisterWirecard.setImageDrawable(getResources().getDrawable(R.drawable.wirecard_checked));
		}
		else
		{
			Button btnRegister = (Button)this.findViewById(R.id.button1);
			btnRegister.setOnClickListener(this);
			btnRegister.setText(R.string.Button_Register);
			btnRegister.setTextColor(getResources().getColor(R.color.lightgrey));
			btnRegister.setEnabled(false);
			
			allowWirecard = false;
			
			ImageView imgRegisterWirecard = (ImageView)this.findViewById(R.id.imgRegisterWirecard);
			imgRegisterWirecard.setImageDrawable(getResources().getDrawable(R.drawable.wirecard_unchecked));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		//set selected values
		TextEditImpl tieNick = (TextEditImpl)this.findViewById(R.id.regEdit1);
		TextEditImpl tiePhone = (TextEditImpl)this.findViewById(R.id.EditText02);
		Spinner sSalutation = (Spinner)this.findViewById(R.id.spinner1);
		TextEditImpl tieForeName = (TextEditImpl)this.findViewById(R.id.EditText04);
		TextEditImpl tieLastName = (TextEditImpl)this.findViewById(R.id.EditText05);
		TextEditImpl tieStreet = (TextEditImpl)this.findViewById(R.id.EditText06);
		TextEditImpl tieNumber = (TextEditImpl)this.findViewById(R.id.EditText07);
		TextEditImpl tiePlz = (TextEditImpl)this.findViewById(R.id.EditText08);
		TextEditImpl tieCity = (TextEditImpl)this.findViewById(R.id.EditText09);
		TextEditImpl tieTaxi = (TextEditImpl)this.findViewById(R.id.EditText11);
		TextEditImpl tieCompany = (TextEditImpl)this.findViewById(R.id.EditText12);
		TextEditImpl tieTaxiSize = (TextEditImpl)this.findViewById(R.id.EditText13);
		TextEditImpl tiePass = (TextEditImpl)this.findViewById(R.id.regPassword1);
		TextEditImpl tiePassRepeat = (TextEditImpl)this.findViewById(R.id.regPassword2);
		
		Spinner sManufacturer = (Spinner)this.findViewById(R.id.spinner2);
		TextEditImpl tieModel = (TextEditImpl)this.findViewById(R.id.EditText14);
		Spinner sColor = (Spinner)this.findViewById(R.id.spinner3);
		
		// Prefill happens only when the presenter reports a user store; each view is set only if
		// both it and the stored value are non-null, otherwise layout defaults remain.
		if (this.presenter.checkUserStore() == true)
		{
			UserStore.UserData data = DependencyRegistry.getInstance().user().getUserStore().userData;
			
			if(data != null)
			{
				if(tieNick != null && data.nickname != null)
				{
					tieNick.setText(data.nickname);	
				}
				if(tiePhone != null && data.phone != null)
				{
					tiePhone.setText(data.phone);	
				}
				if(sSalutation != null && data.salutation != null)
				{
					try
					{
						// Stored spinner values are position strings; a parse failure is swallowed
						// and an out-of-range value is skipped, leaving the spinner at its default
						// position, e.g. "5" for the two-entry salutation list.
						int i = Integer.parseInt(data.salutation);
						
						if(i == 0 || i ==1)
						{
							sSalutation.setSelection(i);
						}
					}
					catch(Exception e) 
					{
					}
				}
				
				if(tieModel != null && data.carmodel != null)
				{
					tieModel.setText(data.carmodel);	
				}
				if(sManufacturer != null && data.carmanufacturer != null)
				{
					try
					{
						int i = Integer.parseInt(data.carmanufacturer);
						
						// Bounded by the current adapter size, so a stored index from a longer
						// list is ignored.
						if(i >= 0 && i < sManufacturer.getCount())
						{
							sManufacturer.setSelection(i);
						}
					}
					catch(Exception e)
					{
					}
				}
				
				if(sColor != null && data.carcolor != null)
				{
					try
					{
						int i = Integer.parseInt(data.carcolor);
						
						if(i >= 0 && i < sColor.getCount())
						{
							sColor.setSelection(i);
						}
					}
					catch(Exception e) 
					{
					}
				}
				
				if(tieForeName != null && data.forename != null)
				{
					tieForeName.setText(data.forename);	
				}
				if(tieLastName != null && data.lastname != null)
				{
					tieLastName.setText(data.lastname);	
				}
				if(tieStreet != null && data.street != null)
				{
					tieStreet.setText(data.street);	
				}
				if(tieNumber != null && data.streetnumber != null)
				{
					tieNumber.setText(data.streetnumber);	
				}
				if(tiePlz != null && data.plz != null)
				{
					tiePlz.setText(data.plz);	
				}
				if(tieCity != null && data.city != null)
				{
					tieCity.setText(data.city);	
				}
				if(tieTaxi != null && data.taxiid != null)
				{
					tieTaxi.setText(data.taxiid);	
				}
				if(tieCompany != null && data.company != null)
				{
					tieCompany.setText(data.company);	
				}
				if(tieTaxiSize != null && data.taxisize != null)
				{
					tieTaxiSize.setText(data.taxisize);	
				}
				if(tiePass != null && data.advertiseid != null)
				{
					tiePass.setText(data.advertiseid);	
				}
				// Both password fields take the same stored value, so a prefilled form passes the
				// match check in onClick unchanged.
				if(tiePassRepeat != null && data.advertiseid != null)
				{
					tiePassRepeat.setText(data.advertiseid);	
				}
			}
		}
	} 
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//2 = registration screen
		this.getRouter().addScreenToHistory(2);
		SystemTools.updateScreenOrientationForActivity(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// The lock blocks repeated submissions; it is taken before validation and released on
		// either validation failure, but stays set after a successful request.
		if(this.presenter.checkRegistrationLock() == false)
		{
			//Lock all registration actions
			this.presenter.actionRequestSetBRegistrationLock(true);
			
			TextEditImpl tieNick = (TextEditImpl)this.findViewById(R.id.regEdit1);
			TextEditImpl tiePhone = (TextEditImpl)this.findViewById(R.id.EditText02);
			Spinner sSalutation = (Spinner)this.findViewById(R.id.spinner1);
			TextEditImpl tieForeName = (TextEditImpl)this.findViewById(R.id.EditText04);
			TextEditImpl tieLastName = (TextEditImpl)this.findViewById(R.id.EditText05);
			TextEditImpl tieStreet = (TextEditImpl)this.findViewById(R.id.EditText06);
			TextEditImpl tieNumber = (TextEditImpl)this.findViewById(R.id.EditText07);
			TextEditImpl tiePlz = (TextEditImpl)this.findViewById(R.id.EditText08);
			TextEditImpl tieCity = (TextEditImpl)this.findViewById(R.id.EditText09);
			TextEditImpl tieTaxi = (TextEditImpl)this.findViewById(R.id.EditText11);
			TextEditImpl tieCompany = (TextEditImpl)this.findViewById(R.id.EditText12);
			TextEditImpl tieTaxiSize = (TextEditImpl)this.findViewById(R.id.EditText13);
			TextEditImpl tieLicensePlate = (TextEditImpl)this.findViewById(R.id.etLicensePlate);
			TextEditImpl tiePass = (TextEditImpl)this.findViewById(R.id.regPassword1);
			TextEditImpl tiePassRepeat = (TextEditImpl)this.findViewById(R.id.regPassword2);
			
			Spinner sManufacturer = (Spinner)this.findViewById(R.id.spinner2);
			TextEditImpl tieModel = (TextEditImpl)this.findViewById(R.id.EditText14);
			Spinner sColor = (Spinner)this.findViewById(R.id.spinner3);
			
			// The licence plate is not part of the user data; it is saved on its own and passed to
			// the registration request.
			String licensePlate = tieLicensePlate.getText().toString();
			String sPassFirst = tiePass.getText().toString();
			String sPassSecond = tiePassRepeat.getText().toString();
			
			//set data to local store
			this.presenter.setLocalUserData(tieNick.getText().toString(), 
					tiePhone.getText().toString(),
					Integer.toString( (int)sSalutation.getSelectedItemId() ), 
					tieForeName.getText().toString(), 
					tieLastName.getText().toString(),
					tieStreet.getText().toString(),
					tieNumber.getText().toString(), 
				    tiePlz.getText().toString(), 
				    tieCity.getText().toString(),
				    tieTaxi.getText().toString(), 
					tieCompany.getText().toString(), 
					tieTaxiSize.getText().toString(), 
					tiePass.getText().toString(), 
					new String("1"),
					Integer.toString( (int)sManufacturer.getSelectedItemId() ),
					tieModel.getText().toString(),
				    Integer.toString( (int)sColor.getSelectedItemId() ) );
				
			//save userdata license plate
			DependencyRegistry.getInstance().user().saveLicensePlate(licensePlate);
			
			//validate values - if not correct then return and alert
			if (!this.presenter.checkUserData())
			{
				new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_Uncomplete).setMessage(R.string.Alert_Message_Uncomplete)
			    .setCancelable(false).setPositiveButton(R.string.Button_OK, null).show();
				
				this.presenter.actionRequestSetBRegistrationLock(false);
				
				return;
			}
			
			//check if both passwords are set and match
			if (sPassFirst == null || sPassSecond == null || sPassFirst.length() == 0 || sPassSecond.length() == 0 || !sPassFirst.equals(sPassSecond))
			{
				new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_PasswordMatch).setMessage(R.string.Alert_Message_PasswordMatch)
			    .setCancelable(false).setPositiveButton(R.string.Button_OK, null).show();
				
				DependencyRegistry.getInstance().rest().setBRegistrationLock(false);
				return;
			}
			
			//everything is ok - send valid values to persistent store
			this.presenter.saveUserData(tieNick.getText().toString(), 
					tiePhone.getText().toString(),
					Integer.toString( (int)sSalutation.getSelectedItemId() ), 
					tieForeName.getText().toString(), 
					tieLastName.getText().toString(),
					tieStreet.getText().toString(),
					tieNumber.getText().toString(), 
				    tiePlz.getText().toString(), 
				    tieCity.getText().toString(),
				    tieTaxi.getText().toString(), 
					tieCompany.getText().toString(), 
					tieTaxiSize.getText().toString(), 
					tiePass.getText().toString(), 
					new String("1"),
					Integer.toString( (int)sManufacturer.getSelectedItemId() ),
					tieModel.getText().toString(),
				    Integer.toString( (int)sColor.getSelectedItemId() ) );
			
			//validation successful - send request
			this.presenter.actionRequestRegistration(licensePlate, getVars().getRegistrationId());
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// The receiver was registered on the application context in onCreate, so it is
		// unregistered from that same context.
		if (mFinishReceiver != null)
			this.getApplicationContext().unregisterReceiver(mFinishReceiver);
	
		super.onDestroy();
	}
	
	public void finishSelf()
	{
		this.finish();
	}
	
	//##############################################
    //application key event handlers
    
    @Override
	public boolean onKeyDown(int iKey, KeyEvent oEvent)
	{
		// The back key is consumed (returns true) after routing to the login screen; every other
		// key goes to the default handling.
		boolean bUsed = true;

		switch (iKey) 
		{
		case KeyEvent.KEYCODE_BACK:
			//back returns to the login screen (1)
			this.getRouter().switchTo(1);
		break;

		default:
			bUsed = super.onKeyDown(iKey, oEvent);
		break;
		}

		return bUsed;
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
        	
        	// Finishing on the broadcast runs onDestroy, which unregisters this receiver.
        	finishSelf();
        }
    };
}
