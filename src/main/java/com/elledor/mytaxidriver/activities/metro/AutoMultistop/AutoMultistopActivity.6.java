package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.enums.NavMap;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver
{
	protected TaxiDriverResponse.StopData currentTargetStop;
	private TaxiDriverResponse.StopData oldTargetStop; // vorheriger Stop
	
	public AlertDialog dialogMisuse = null; // Mißbrauchsdialog
	public AlertDialog dialogMessage = null; // CustomerMessage-Dialog
	public TaxiDriverResponse.Job displayedJob = null; // der Job, der grade angezeigt wird
	private Gson gson;
	
	class MyDismissAnrufenClickListener implements DialogInterface.OnClickListener
	{    	 
		public void onClick(DialogInterface dialog, int which)
		{
			try 
			{
				dialog.dismiss(); 
			} 
			catch (Exception e) 
			{	
				Timber.d("smalldet dismiss Exception");
			}
		}
	}	
	
	class MyAnrufenClickListener implements DialogInterface.OnClickListener
	{
		private String phoneNumber;
		
		MyAnrufenClickListener(String phone)
		{
			phoneNumber = phone;
		}
		
		public void onClick(DialogInterface dialog, int which)
		{
			
			Intent intent = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
			intent.putExtra("phone", phoneNumber);
			getContext().sendBroadcast(intent);
			
			try 
			{
				dialog.dismiss(); 
			} 
			catch (Exception e) 
			{	
				Timber.d("smalldet dismiss Exception");
			}
		}
	}
	
	protected void handleEgkError()
	{
		final Context activity = this;
		this.runOnUiThread(new Runnable()
		{
			public void run()	
			{
				Toast toast = ToastHandler.getToastInstance(activity, getString(R.string.carddata_failure), Toast.LENGTH_SHORT);
				toast.show();			
			}
		});
	}
	
	public void handleAcceptBeforeNav(String receivedJobDestinationJson)
	{
		TaxiDriverResponse.JobDestination jobDest;
		
		if (receivedJobDestinationJson != null)
		{
			try
			{
				jobDest = gson.fromJson(receivedJobDestinationJson, TaxiDriverResponse.JobDestination.class);
				
				if (jobDest != null)
				{
					if ((jobDest != null) && (jobDest.destCity != null) && (jobDest.destStreet != null) && (jobDest.destCity.length() > 0) && (jobDest.destStreet.length() > 0))
					{
						if (getVars().getEnforcedNavigationMap() == NavMap.Google)
						{
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + jobDest.destStreet + "," + jobDest.destCity)));		
						}
						else if (getVars().getEnforcedNavigationMap() == NavMap.Sygic)
						{
							String street = getStreetFromStreetAddress(jobDest.destStreet);
							String hsnr = getHouseNumberFromStreetAddress(jobDest.destStreet);
							String plz = getZipFromCity(jobDest.destCity);
							String city = getCityNameFromString(jobDest.destCity);
							
							String sygicfurl = "http://com.sygic.aura/address||" + city + "|" + plz + "|" + street + "|" + hsnr + "|drive"; 
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sygicfurl)));
						}
						else
						{
							launchGeoIntentWithAddress(jobDest.destStreet + " " + jobDest.destCity);
						}
					}
					else
					{
						// die Adresse ist unvollständig
						Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else
				{
					// die Adresse ist leer
					Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			catch(Exception e)
			{
				Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	public void handleAcceptBeforeNavError()
	{
		Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public String getTimeStringForStop(String timestring)
	{
		String timeString = "---";
		SimpleDateFormat fmtWithoutMilliSec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

		Date tAnkunftDate;
		try 
		{
			tAnkunftDate = fmtWithoutMilliSec.parse(timestring);

			Calendar calendar=Calendar.getInstance();
			calendar.setTime(tAnkunftDate);
			
        	int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	int minute = calendar.get(Calendar.MINUTE);
	        
        	if (minute < 10) 
        	{
        		if (hour < 10) timeString = new String("0" + hour + ":0" + minute); else timeString = new String(hour + ":0" + minute);	
        	}
        	else
        	{
        		if (hour < 10) timeString = new String("0" + hour + ":" + minute); else timeString = new String(hour + ":" + minute);	
        	}
			
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int iMonth = 1 + calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			StringBuilder myName = new StringBuilder();
			myName.append(day < 10 ? "0" : "").append(day);
			myName.append(".").append(iMonth < 10 ? "0" : "").append(iMonth);
			myName.append(".").append(year);
			String sDay = new String(myName);
			if (DateUtils.isToday(calendar.getTimeInMillis()))
			{
				sDay = getString(R.string.Day_Today);
			}
			else if (Utils.isTomorrow(tAnkunftDate))
			{
				sDay = getString(R.string.DAY_TOMORROW);
			}
			
			timeString = new String(sDay + ", " + timeString);	
	        } 
	        catch (ParseException e1)
	        { // nochmal FALLBACK
	        	timeString = "---";
        }
        		          
		return timeString;
	}
	
	private void startCustomerMessage(String text)
	{
		TaxiDriverResponse.Job jobN = null;
		
		if (getJobs() != null)
		{
			jobN = getJobs().findJobWithToken(displayedJob.token);
		}
		
		DependencyRegistry.getInstance().rest().doIssueCustomerMessage(jobN, text);		
	}
	
	public void sendMessagePressed() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final TextEditImpl input = new TextEditImpl(this);
		input.setSingleLine();
		input.setOnKeyListener(new View.OnKeyListener() 
		{
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				{
					String str = input.getText().toString().trim();
					if (str.equals(""))
					{ // Nachricht ist leer
						showUncompleteMessage();
						InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
					else
					{
						startCustomerMessage(str);
						InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}   	
			    	
					if (dialogMessage != null) 
					{
						try 
						{
							dialogMessage.dismiss(); 
						} 
						catch (Exception e) 
						{	
							Timber.d("smalldet dismiss Exception");
						}
						dialogMessage = null;					
					}
					return true;
				}
				return false;
			}
		});
	    alert.setTitle(R.string.Alert_Title_CustomerMessage);
	    alert.setMessage(R.string.Alert_Message_CustomerMessage);
	    // Set an EditText view to get user input 
	    alert.setView(input);
	    alert.setPositiveButton(R.string.Button_Send, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		String str = input.getText().toString().trim();
	    		if (str.equals(""))
	    		{ // Nachricht ist leer
	    			showUncompleteMessage();
	    		}
	    		else
	    		{
	    			startCustomerMessage(str);	    			
	    		}    	
		    	InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
	    	}
	   	});
	   	alert.setNegativeButton(R.string.Button_Cancel, new DialogInterface.OnClickListener() 
	   	{
	   		public void onClick(DialogInterface dialog, int whichButton) 
	   		{
	   			Intent intent = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
	    		sendBroadcast(intent);
	   			
	   			InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
	   			dialog.cancel();
	   		}
	   	});
	    			
	   	dialogMessage= alert.create();
	   	dialogMessage.show();
	   	GraphicTools.setButtonSize(this, dialogMessage.getButton(DialogInterface.BUTTON_NEGATIVE)); 
	   	GraphicTools.setButtonSize(this, dialogMessage.getButton(DialogInterface.BUTTON_POSITIVE));
	   	InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   	imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
 
	   	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public void showAnrufenDialog()
	{
		String sMsg = getString(R.string.Alert_Message_Anrufen);
		String sNumber = null;
		
		if (displayedJob != null)
		{
			if (displayedJob.customer != null)
			{
				if (displayedJob.customer.phone != null)
				{
					sNumber = displayedJob.customer.phone;			
				}
			}
		}		
		
		if (currentTargetStop != null)
		{
			if (currentTargetStop.customer != null)
			{
				if (currentTargetStop.customer.phone != null)
				{
					sNumber = currentTargetStop.customer.phone;
					
					int status = Integer.parseInt(displayedJob.jobdone);
					
					if (status >= 100)
					{
						status = status - 100;
					}
					
					status = status - 3; // abziehen der 3 fixen Punkte
					
					if ((status % 2) == 1) 
					{
						// bei ungeradem Status die Nummer des vorherigen Stops verwenden
						if (oldTargetStop!= null)
						{
							if (oldTargetStop.customer != null)
							{
								if (oldTargetStop.customer.phone != null)
								{
									sNumber = oldTargetStop.customer.phone;
								}
							}
						}
						
					}					
				}
			}
		}
		
		if (sNumber != null)
		{
			sMsg = sMsg.replace("<xxx>", sNumber);
			
			AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.Alert_Title_Anrufen)
				.setMessage(sMsg)
				.setCancelable(true)
				.setPositiveButton(R.string.Button_Anrufen, new MyAnrufenClickListener(sNumber))
				.setNegativeButton(R.string.Button_Cancel, new MyDismissAnrufenClickListener())
				.show();		
				
			GraphicTools.setButtonSize(this, dialog.getButton(DialogInterface.BUTTON_NEGATIVE)); 
			GraphicTools.setButtonSize(this, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		}
	}
	
	public void checkIfOtherOpenJob(String stoptoken, int stopstatus, Button button)
	{
		if (DependencyRegistry.getInstance().jobs().getActive() == null)
		{
			DependencyRegistry.getInstance().rest().doIssueApproachMultistop(displayedJob, stopstatus, stoptoken);
		}
		else
		{
			showOpenJobWarning(stoptoken, stopstatus, button);
		}
	}
	
	@Override
	public void startCallActivity(Intent callIntent)
	{
		startActivity(callIntent);
	}
	
	public void tabBindaPressed(int parsedStatus)
	{
		Timber.d("tabBindaPressed");
		if (displayedJob != null)
		{
			setStatus(parsedStatus);
			changeScreen(parsedStatus);
			
			displayedJob.jobdone = new String("" + parsedStatus);
			if (getJobs() != null)
			{
				getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBindaPressed");
			}
		}
	}
	
	public void tabBeginPressedWithDestinationSector(String token, String destsector, int parsedStatus)		
	{
		TaxiDriverResponse.Job JobN = DependencyRegistry.getInstance().jobs().findJobWithToken(token); 
		JobN.jobdone = new String("" + parsedStatus);
		setStatus(parsedStatus);
		changeScreen(parsedStatus);

		if (getJobs() != null)
		{
			getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBeginnPressedWithDest");
		}
		
		getVars().setCabStatus("busy");
		getDriver().setDestSector(destsector);
		
        Toast toast = ToastHandler.getToastInstance(this, getString(R.string.Message_TaxiBusy), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 150);
        toast.show();
		
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        intent.putExtra("cabstatus",getVars().getCabStatus());
        getApplicationContext().sendBroadcast(intent);
        refreshScreen();
	}
	
	public void tabBeginPressed(boolean anfahrtdrucpassed, int parsedStatus)		
	{
        if (displayedJob != null)
        {
        	displayedJob.jobdone = new String("" + parsedStatus);
        	setStatus(parsedStatus);
            changeScreen(parsedStatus);
            if (getJobs() != null)
            {
                 getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBeginnPressed");        	
            }
        	getVars().setCabStatus("busy");
        	
            Toast toast = ToastHandler.getToastInstance(this, getString(R.string.Message_TaxiBusy), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 150);
            toast.show();
            
            MainActivity mainActivity = (MainActivity) getParent();
            
    		if (!getVars().isFlagNoSectors() && getDriver().getNumberOfSectors() > 0) // Sektoren verwendet
    		{
    			TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(DependencyRegistry.getInstance().jobs().findJobWithToken(DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail()).token);
    			if (!mainActivity.isFinishing())
    			{
    				if (jobdata.free2 != null)
    				{
    					if (jobdata.free2 != null && jobdata.free2.length() > 0)
    					{
    						// es wurde schon ein Sector angegeben, nix tun
    					}
    					else
    					{
    						getDriver().showSectorDialog(mainActivity);
    					}
    				}
    			}
				
    		}
    		
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            intent.putExtra("cabstatus",getVars().getCabStatus());
            getApplicationContext().sendBroadcast(intent);
        }
	}
	
	public void openPriceWarning(String string, final float price, final List<TaxiDriverResponse.StopData> stoplist) 
	{
    	final TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(displayedJob.token);
		String cabNum = new String("" + string);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	String sHigh1 = getResources().getString(R.string.Message_PriceHigh1);
    	String sHigh2 = getResources().getString(R.string.Message_PriceHigh2);
    	String sHigh = new String(sHigh1 + " " + cabNum + " " + sHigh2);
    	
    	builder.setTitle(getResources().getString(R.string.Title_UnusualPrice));
    	builder.setMessage(sHigh);
    	builder.setNegativeButton(R.string.Button_PriceYes, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			if (dialogMisuse!= null) 
    			{
    				try 
    				{
    					dialogMisuse.dismiss(); 
    				} 
    				catch (Exception e) 
    				{	
    					Timber.d("smalldet dismiss Exception");
    				}
    				dialogMisuse = null;					
    			}
    			
    			if (jobdata != null)
    			{
    				jobdata.price = "" + price;
    			}
    			
    			handleJobFinished(price, stoplist);
    			dialog.cancel();
    		}
    	});
    	builder.setPositiveButton(R.string.ButtonPrice_No, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
           		try 
           		{
           			if (jobdata != null)
           			{
           				jobdata.price = "";
           			}
           			
           			dialog.dismiss(); 
           		} 
           		catch (Exception e) 
           		{	
           			Timber.d("smalldet dismiss Exception");
           		}
	    		
    			if ((DependencyRegistry.getInstance().notNull()) && (DependencyRegistry.getInstance().activity() != null))
    			{
        			((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = displayedJob;    				
    			}
    		}
    	});
    	
    	builder.show();
	}
	
	public float returnParsedFloat(String number)
	{
		float result = -1f;
		
		try
		{
			result = Float.parseFloat(number);
		}
		catch (Exception e)
		{
			// nope, its no parseable float
		}

		return result;
	}
	
	public float returnFloatFromString(String number)
	{
		if ("50.".equals(number))
		{
			Timber.d("Hundert");
		}
		else
		{
			Timber.d("" + number);
		}
		
		float result = -1f;
		if (number != null && number.length() > 0)
		{
			String numberReplaced = number.replace(',', '.');
			// count the number of dots
			int numberOfDots = 0;
			for (int i = 0; i < numberReplaced.length(); i++)
			{
				if (numberReplaced.charAt(i) == '.')
				{
					numberOfDots++;
				}
			}
			// no dot? OK, that is try to parse to a float and return it
			if (numberOfDots == 0)
			{
				result = returnParsedFloat(numberReplaced);
			}
			else if (numberOfDots == 1)
			{
				// only a dot, that is no number
				if (numberReplaced.length() == 1)
				{
					return -1f;
				}
				// could be ".1"
				if (numberReplaced.charAt(0) == '.')
				{
					String partA = numberReplaced.substring(1);
					float parsedA = returnParsedFloat(partA);
					if (parsedA > 0)
					{
						// divide by : -1 = 10 // -2 = 100 ...
						return parsedA / (float)Math.pow(10, partA.length());
					}
					
					return -1f;
				}
				// could be "1."
				else if (numberReplaced.charAt(numberReplaced.length() -1) == '.')
					{
					return returnParsedFloat(numberReplaced.substring(0, numberReplaced.length() - 1));
					}
				// directly in between two chars. and both are not zero-length
				else
				{
					int dotPos = numberReplaced.indexOf('.');
					String partA = numberReplaced.substring(0, dotPos);
					String partB = numberReplaced.substring(dotPos + 1, numberReplaced.length());
					
					float aParsed = returnParsedFloat(partA);
					if (aParsed < 0)
					{
						return -1f;
					}
					float bParsed = returnParsedFloat(partB);
					if (bParsed < 0)
					{
						return -1f;
					}
					return aParsed + bParsed / (float)Math.pow(10, partB.length());
				}
			}
		}
		
		return result;
	}
}
