/*
 * Wakes the device and shows a dialog listing incoming push events, then acts on them. onCreate
 * parses the "rawload" intent extra as JSON and looks inside its "raw" object for an activation
 * flag, new job ids, a sound file, a text message or a moderation command. It records most of
 * these as VoiceData entries in the push repository, plays an alarm, and 500 ms later
 * continueOnCreate unlocks the screen and shows the list dialog. HistoryAdapter draws each entry
 * by its type code, and row buttons either play audio or send accept requests through makeRequest
 * and the shared rest client. Job lists live in the DependencyRegistry job holder and are written
 * back to the Store after each change.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomRepository;
import com.elledor.mytaxidriver.modelLayer.dataLayer.pushcommunication.PushDataRepository;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataRepository;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManagerImpl;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverRequest;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PushAlert extends BaseActivity {
	/**
	 * Set to true at the start of onCreate and back to false in onDestroy. Because it is public
	 * and static, code outside this class can check whether an instance is currently alive.
	 */
	static public boolean isRunning=false;

    /**
     * Holds the single push-list dialog. showVoiceAlertWindow dismisses any earlier one before it
     * builds a new one, and onDestroy dismisses whatever is still open.
     */
    public AlertDialog listDialog=null;
    /**
     * Shared slot for confirmation, error and job-update dialogs. Each method that shows one first
     * dismisses the current occupant, so at most one dialog tracked here is visible at a time.
     */
    public AlertDialog messageDialog=null;

    /**
     * These six lists are filled from the Store in onCreate. Any null list is replaced there with
     * an empty one, so none of them is null once onCreate has run.
     */
    public ArrayList<TaxiDriverResponse.Job> allStoredJobs=new ArrayList<TaxiDriverResponse.Job>();
    public ArrayList<TaxiDriverResponse.JobData> additionalJobData=new ArrayList<TaxiDriverResponse.JobData>();
    public ArrayList<TaxiDriverResponse.JobData2> additionalJobData2=new ArrayList<TaxiDriverResponse.JobData2>();
    public ArrayList<TaxiDriverResponse.JobDestination> m_JobDestinations=new ArrayList<TaxiDriverResponse.JobDestination>();
    public ArrayList<TaxiDriverResponse.JobDestinationCoordinates> m_JobDestinationCoordinates=new ArrayList<TaxiDriverResponse.JobDestinationCoordinates>();
    public ArrayList<TaxiDriverResponse.StopData> additionalStopData=new ArrayList<TaxiDriverResponse.StopData>();

	public static final String TAG = "Taxi-eng";
	MediaPlayer mediaPlayer;
	/**
	 * message and rawload are copied from the launching intent's extras. rawload must be a JSON
	 * object string for any push handling to happen.
	 */
	String message, rawload;
    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper. It
     * is used for the 500 ms continueOnCreate delay and the 1000 ms delay in showDialogue.
     */
    Handler handler=new Handler();
    IConfigurator config;

	String token=null;
	String assigned=null;
	/**
	 * fileurl and sourcename are assigned only by the sound branch of onCreate. fileurl is then
	 * passed on to showVoiceAlertWindow through continueOnCreate.
	 */
	String fileurl=null;
	String sourcename=null;
	String timestamp=null;
	
	/**
	 * Counts list dialogs that are open. showVoiceAlertWindow increments it, the "not now" button
	 * decrements it and calls stopActivity when it reaches zero, and the "start app" button resets
	 * it to zero.
	 */
	int geoeffneteDialogfenster=0;

    /**
     * mMiniVoiceDataRepository holds the entries shown in the push dialog; starteApp and
     * stopActivity empty it. mVoiceDataRepository also receives sound entries, and in this class
     * only sound entries.
     */
    public PushDataRepository mMiniVoiceDataRepository;
	public VoiceDataRepository mVoiceDataRepository;

	/**
	 * Stays null until showVoiceAlertWindow runs, which is why reloadList checks it before calling
	 * notifyDataSetChanged.
	 */
	HistoryAdapter adapter;
	/**
	 * Row timestamp format. For example, 14:07 on the fifth day of March renders as "05.Mar,
	 * 14:07" under an English default locale; the month abbreviation follows the default locale.
	 */
	SimpleDateFormat curFormatter = new SimpleDateFormat("dd.MMM, HH:mm",Locale.getDefault());
	/**
	 * voiceData and miniVoiceData are snapshots refreshed by checkList and checkMiniList. They
	 * become null if their repository is null, and HistoryAdapter reads miniVoiceData directly.
	 */
	List<VoiceData> voiceData= new ArrayList<VoiceData>();
	List<VoiceData> miniVoiceData= new ArrayList<VoiceData>();

	ListView historyListe=null;
    /**
     * The price-entry dialog built by endTriggered. A successful price entry, or confirming the
     * price warning, dismisses it and sets this field back to null.
     */
    AlertDialog dialogMisuse;
	
    /**
     * The player for the latest row playback. Each call to playVoiceData replaces it with a new
     * instance.
     */
    MediaPlayer mPlayer=null;
    /**
     * Finishes this activity when the CLOSEPUSHACTIVITY broadcast arrives. starteApp sends that
     * broadcast, so every live instance closes, not only the one whose button was pressed.
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent) {
                	finish();
                }
            };
            
    /**
     * Filled by loadUserData from the "UserImpl" preferences and copied into every request body
     * built here.
     */
    public String username=null;        
    public String password=null;
    /**
     * Used only to read and write the per-partner chat JSON files.
     */
    private Gson gson;
    private ChatroomRepository chatroomRepository;

	/**
	 * The window flags let the activity show over the keyguard and turn the screen on. Acquiring
	 * the wake lock with ACQUIRE_CAUSES_WAKEUP wakes the screen at that moment, and
	 * ON_AFTER_RELEASE keeps it lit briefly after the immediate release.
	 */
	public void unlockScreen() {
		Window window = getWindow();
        if(window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakelock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "Taxi-eng:INFO");
        wakelock.acquire();
        wakelock.release();
	}

    /**
     * Adds a type-3 entry titled with the new_astjob string to the push list. HistoryAdapter draws
     * type 3 with an accept button that passes the entry's getFilename value to requestASTAccept.
     */
    public void newAstJob(String id) {
		long timestamp=(new Date()).getTime();
		String title=getResources().getString(R.string.new_astjob);
		VoiceData newVoice=new VoiceData("",UUID.randomUUID().toString(),timestamp,id,null,title,getActiveIdString(),null,3); 
		mMiniVoiceDataRepository.addVoiceData(newVoice);
	}

	/**
	 * Same as newAstJob, but it stores type 4, whose accept button calls requestLineAccept.
	 */
	public void newLineJob(String id) {
		long timestamp=(new Date()).getTime();
		String title=getResources().getString(R.string.new_scheduledtransit);
		VoiceData newVoice=new VoiceData("",UUID.randomUUID().toString(),timestamp,id,null,title,getActiveIdString(),null,4); 
		mMiniVoiceDataRepository.addVoiceData(newVoice);
	}

	/**
	 * Builds the title as the newstatus text followed by a label chosen by initiator: 3, 4, 5 or
	 * 1. Any other value leaves only the prefix. The job's street is appended after a newline,
	 * giving for example "<newstatus> <newstatus_iamthere>\nMain St 1" for initiator 4. The result
	 * is stored as a type-6 entry, and the list is reloaded so an open dialog shows it at once.
	 */
	public void newJobStatus(TaxiDriverResponse.Job job,int initiator) {
		long timestamp=(new Date()).getTime();
		
		String title=getResources().getString(R.string.newstatus)+" ";
		if(initiator==3) {
			title+=getResources().getString(R.string.newstatus_approach);
		}
		else if(initiator==4) {
			title+=getResources().getString(R.string.newstatus_iamthere);
		}
		else if(initiator==5) {
			title+=getResources().getString(R.string.newstatus_starting);
		}
		else if(initiator==1) {
			title+=getResources().getString(R.string.newstatus_finished);
		}
		
		title+="\n";
		title+=job.street;

        VoiceData newVoice=new VoiceData("",UUID.randomUUID().toString(),timestamp,token,null,title,getActiveIdString(),null,6);
		mMiniVoiceDataRepository.addVoiceData(newVoice);
		
		reloadList();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Set before anything that can fail, so the flag is already true even if this activity
		// finishes early.
		PushAlert.isRunning = true;
        config = getConfig();
        gson = new Gson();
        chatroomRepository = new ChatroomRepository(this);
        // The Store lists are cast as raw types, so their element types are not checked here.
        allStoredJobs = (ArrayList) getStore().allJobs;
        additionalJobData = (ArrayList) getStore().moreJobDetails;
        additionalJobData2 = (ArrayList) getStore().moreJobDetails2;
        additionalStopData = (ArrayList) getStore().stopDetails;
        m_JobDestinations = (ArrayList) getStore().allJobDestinations;
        m_JobDestinationCoordinates = (ArrayList) getStore().allJobDestinationCoordinates;
        if (allStoredJobs == null) {
            allStoredJobs = new ArrayList<TaxiDriverResponse.Job>();
        }
        if (additionalJobData == null) {
            additionalJobData = new ArrayList<TaxiDriverResponse.JobData>();
        }
        if (additionalJobData2 == null) {
            additionalJobData2 = new ArrayList<TaxiDriverResponse.JobData2>();
        }
        if (m_JobDestinations == null) {
            m_JobDestinations = new ArrayList<TaxiDriverResponse.JobDestination>();
        }
        if (m_JobDestinationCoordinates == null) {
            m_JobDestinationCoordinates = new ArrayList<TaxiDriverResponse.JobDestinationCoordinates>();
        }
        if (additionalStopData == null) {
            additionalStopData = new ArrayList<TaxiDriverResponse.StopData>();
        }

		// Both repositories must exist before checkList and checkMiniList run; otherwise the
		// getters return null and the snapshots start out null.
		mVoiceDataRepository = new VoiceDataRepository(this);
		mMiniVoiceDataRepository = new PushDataRepository(this);
		mMiniVoiceDataRepository.setDirection(1);

		checkList();
		checkMiniList();

        // Register the intents
        IntentFilter f = new IntentFilter("com.elledor.taxibutton.intent.action.CLOSEPUSHACTIVITY");
        // Registered on the application context and not exported, so only this app's own
        // broadcasts reach it. onDestroy unregisters it from the same context.
        ContextCompat.registerReceiver(getApplicationContext(), mCloseReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Get the extra data
        message = getIntent().getExtras().getString("message");
        rawload=getIntent().getExtras().getString("rawload");
		 
        JSONObject pushload = null;
        JSONObject rawload2 = null;
        
        // If rawload is not valid JSON, finish() is requested and pushload stays null. All later
        // handling sits inside the pushload null check, so none of it runs.
        try {
			pushload=new JSONObject(rawload);
		} catch (JSONException e) {
			finish();
		}
		
		if(pushload!=null) {
			try {
				// A payload without a "raw" object leaves rawload2 null and skips every branch
				// below.
				rawload2=pushload.getJSONObject("raw");
			} catch (JSONException e) {
				rawload2=null;
			}
	
			if(rawload2!=null) {
				// Startet die App bei einer Aktivierung
				String active=ParseTools.getJSONString(rawload2,"activate");
				if(active!=null) { // gefunden
					starteApp();
					return;
				}
		
				// A "newastjob" id records an entry, starts the alarm and returns. The list dialog
				// then appears through the delayed continueOnCreate after onCreate has finished.
				String astid=ParseTools.getJSONString(rawload2,"newastjob");
				if(astid!=null) {
					newAstJob(astid);
					
					DependencyRegistry.getInstance().sounds().playAlarmSoundForPushAlert(getApplicationContext(),assigned,token);

					handler.postDelayed(new Runnable() {
						public void run() {
							continueOnCreate();
						}
					}, 500);
					
					return; 
				}

				// Works like the newastjob branch, except that it records a type-4 entry.
				String lineid=ParseTools.getJSONString(rawload2,"newlinejob");
				if(lineid!=null) {
					newLineJob(lineid);
					
					DependencyRegistry.getInstance().sounds().playAlarmSoundForPushAlert(getApplicationContext(),assigned,token);

					handler.postDelayed(new Runnable() {
						public void run() {
							continueOnCreate();
						}
					}, 500);
					
					return; 
				}

				// A "sound" object provides "source" and "file". The resulting type-1 entry is the
				// only one written to both repositories, and its row gets a play button that
				// streams the stored URL.
				JSONObject sound2=null;
				try {
					sound2=rawload2.getJSONObject("sound");
				} catch (JSONException e) {
					sound2=null;
				}
	
				if(sound2!=null) {
					sourcename=ParseTools.getJSONString(sound2,"source");
					fileurl=ParseTools.getJSONString(sound2,"file");
					
					long timestamp=(new Date()).getTime();

					if(fileurl==null) {
						finish();
					}
		
					VoiceData newVoice=new VoiceData(sourcename,fileurl,timestamp,"",null,null,getActiveIdString(),null,1); 
					
					mMiniVoiceDataRepository.addVoiceData(newVoice);
					mVoiceDataRepository.addVoiceData(newVoice);
					
					DependencyRegistry.getInstance().sounds().playAlarmSoundForPushAlert(getApplicationContext(),assigned,token);
							
					handler.postDelayed(new Runnable() {
						public void run() {
							continueOnCreate();
						}
					}, 500);
					
					return; // Bei gegebener sound-Message direkt anzeigen
				}

				// A "textmessage" object becomes a type-2 row and is also filed into the sender's
				// chat file. Unlike the branches above, this one does not return, so a "mod"
				// object in the same payload is handled as well.
				JSONObject textmessage=null;
				try {
					textmessage=rawload2.getJSONObject("textmessage");
				} catch (JSONException e) {
					textmessage=null;
				}
				
				if(textmessage!=null) {
					String src=ParseTools.getJSONString(textmessage,"source");
					String message=ParseTools.getJSONString(textmessage,"txt");
					String senderstring=ParseTools.getJSONString(textmessage,"sender");
					String index=ParseTools.getJSONString(textmessage,"id");
					
					long timestamp=(new Date()).getTime();
		
					// The sender id and text are stored with a random UUID in the URL slot; the
					// adapter shows the timestamp and name as the heading and the text below it.
					VoiceData newVoice=new VoiceData(src,UUID.randomUUID().toString(),timestamp,null,senderstring,message,getActiveIdString(),null,2); 
					mMiniVoiceDataRepository.addVoiceData(newVoice);
					
					nachrichtInChatraumAblegen(src,message,senderstring,index);
						
					DependencyRegistry.getInstance().sounds().playAlarmSoundForPushAlert(getApplicationContext(),assigned,token);
							
					handler.postDelayed(new Runnable() {
						public void run() {
							continueOnCreate();
						}
					}, 500);
				}

				// A "mod" object needs both "token" and "action". "update" re-fetches the job only
				// if it exists locally, while "cancel" shows the storno dialog and removes the
				// job. Other actions still sound the alarm and show the list.
				JSONObject moderation=null;
				try {
					moderation=rawload2.getJSONObject("mod");
				} catch(Exception e) {
					moderation=null;
				}
				if(moderation!=null) {
					String tok=ParseTools.getJSONString(moderation,"token");
					String action=ParseTools.getJSONString(moderation,"action");
					if(action!=null && tok!=null) {
						if(action.equals("update")) {
							TaxiDriverResponse.Job updatejob=findJobWithToken(tok);
							if(updatejob!=null) {
								doIssueJobUpdate(updatejob.token);
							}
						}
						else if(action.equals("cancel")) {
							zeigeStornoDialog(tok);
						}
					}
						
					DependencyRegistry.getInstance().sounds().playAlarmSoundForPushAlert(getApplicationContext(),assigned,tok);
							
					handler.postDelayed(new Runnable() {
						public void run() {
							continueOnCreate();
						}
					}, 500);
				}
			}
		}
    }

	/**
	 * Scans the shared job list from the DependencyRegistry holder in order and returns the first
	 * job whose token equals tok. Null jobs and null tokens are skipped. A null tok matches
	 * nothing, so the method returns null.
	 */
	public TaxiDriverResponse.Job findJobWithToken(String tok) {
		for(int n=0;n<DependencyRegistry.getInstance().jobs().getAllStoredJobs().size();n++) { 
			TaxiDriverResponse.Job curjob=DependencyRegistry.getInstance().jobs().getAllStoredJobs().get(n);
			if(curjob!=null) {
				if(curjob.token!=null) {
					if(curjob.token.equals(tok)) {
						return curjob;
					}
				}
			}
		}

		return null;
	}

    /**
     * The screen is unlocked before the dialog is shown, so the dialog appears over the keyguard.
     */
    public void continueOnCreate() {
    	unlockScreen();
	    showVoiceAlertWindow(fileurl);
    }

    /**
     * Refreshes the full history snapshot; nothing in this class displays it.
     */
    public void checkList() {
		voiceData = getVoiceData();
	}

    public void checkMiniList() {
		miniVoiceData = getMiniVoiceData();
	}

	/**
	 * Returns null instead of an empty list when the repository has not been created yet.
	 */
	public List<VoiceData> getVoiceData() {
	    List<VoiceData> newVoiceData = null;
	    if(mVoiceDataRepository!=null) {
			newVoiceData = mVoiceDataRepository.getVoiceDataList();
	    }
		return newVoiceData;
	}

	public List<VoiceData> getMiniVoiceData() {
	    List<VoiceData> newVoiceData = null;
	    if(mMiniVoiceDataRepository!=null) {
			newVoiceData = mMiniVoiceDataRepository.getVoiceDataList();
	    }
		return newVoiceData;
	}
	
    /**
     * For callers that are not on the main thread, since adapter notifications must run on the UI
     * thread.
     */
    public void reloadListOnMainThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                reloadList();
            }
        });
    }
		
	/**
	 * HistoryAdapter reads miniVoiceData directly, so replacing the field and then notifying is
	 * enough to redraw new rows.
	 */
	public void reloadList() {
		checkList();
		checkMiniList();
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Picks up entries added while the activity was in the background.
     */
    @Override
    public void onResume() {
		super.onResume();
    	reloadList();
    }
    
    /**
     * The receiver is removed from the application context it was registered on. Exceptions, such
     * as one thrown for a receiver that is already gone, are ignored. Both dialogs are dismissed
     * so none outlives the window.
     */
    @Override
    protected void onDestroy() {
		super.onDestroy();
		PushAlert.isRunning=false;
    	
    	if(mCloseReceiver!=null) {
	        try {
	        	getApplicationContext().unregisterReceiver(mCloseReceiver);
	        	mCloseReceiver=null;
	        }
	        catch(Exception e) {
	        }
    	}
    	if(listDialog!=null) {
    		try {
	        	listDialog.dismiss();
	        }
	        catch(Exception e) {
	        }
    		listDialog=null;
    	}
    	if(messageDialog!=null) {
    		try {
	        	messageDialog.dismiss();
	        }
	        catch(Exception e) {
	        }
    		messageDialog=null;
    	}
    }
    
    /**
     * Inflates the pushvoice layout, binds a fresh HistoryAdapter to its list and replaces any
     * open list dialog. The dialog has two buttons: "not now" closes it and may end the activity,
     * and "start app" opens MainActivity.
     */
    public void showVoiceAlertWindow(final String soundurl) {
        
		DialogInterface.OnClickListener closelistener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
   		        try {
        	       dialog.dismiss();
        	    } catch (Exception e) {
        	    }
				// With a single open dialog the counter goes from 1 to 0 here, and stopActivity
				// clears the push list and finishes.
				geoeffneteDialogfenster=geoeffneteDialogfenster-1;
				if(geoeffneteDialogfenster==0) {
					stopActivity();
				}
			}
		};
	       	    	
   	     DialogInterface.OnClickListener startlistener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
   		        try {
        	       dialog.dismiss();
        	    } catch (Exception e) {
        	    	Timber.d("main dismiss Exception");
        	    }
				// The counter is reset rather than decremented, because starteApp finishes the
				// activity anyway.
				geoeffneteDialogfenster=0;
				starteApp();
			}
   	    };        
	

	    LinearLayout dialogv=(LinearLayout)getLayoutInflater().inflate(R.layout.pushvoice, null);
	    
	    historyListe=(ListView)dialogv.findViewById(R.id.minihistoryliste);
		// The adapter gets the application context, but getView inflates through this activity's
		// own inflater service.
		adapter= new HistoryAdapter(getApplicationContext());
		historyListe.setAdapter(adapter);
		
		if(listDialog!=null) {
	        try {
	        	listDialog.dismiss();
	        }
	        catch(Exception e) {
	        }
			listDialog=null;
		}
	    AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(null);
	    b.setView(dialogv);
	    b.setPositiveButton(getString(R.string.push_notnow), closelistener);
	    b.setNegativeButton(getString(R.string.push_startapp), startlistener);
	        	
	    // create alert dialog
	    listDialog = b.create();
	            	
	    listDialog.show();
        // The buttons only exist once the dialog has been shown, so sizing has to come after
        // show().
        GraphicTools.setButtonSize(this,listDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this,listDialog.getButton(DialogInterface.BUTTON_POSITIVE));

	    geoeffneteDialogfenster++;
   	}

	// Legt eine empfangene Textnachricht im Chatraum des Absenders ab
    public void nachrichtInChatraumAblegen(String src,String txt,String senderid,String indexs) {
        ChatStore.Chatmessage message=new ChatStore.Chatmessage();

        message.date=new Date();
        message.driverid=senderid;
        message.text=txt;
        try {
			message.index=Integer.parseInt(indexs);
		}
		catch(Exception e) {
		}

		putMessageInChatroom(message,src);
    }

    /**
     * Empties the push list, then broadcasts the close action so every PushAlert instance
     * finishes. MainActivity is launched as a launcher entry; it needs FLAG_ACTIVITY_NEW_TASK
     * because the application context is used. This instance also calls finish() directly and does
     * not rely on its own receiver.
     */
    public void starteApp() {
	    mMiniVoiceDataRepository.deleteStoreContent();

		Context context=getApplicationContext();
    	sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.CLOSEPUSHACTIVITY"));
		Intent intent = new Intent(context, MainActivity.class);
	    intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    	context.startActivity(intent);

    	finish();
    }

	/**
     * Stops the activity
     */
    protected void stopActivity() {
	    mMiniVoiceDataRepository.deleteStoreContent();

        finish();
    }

   	/**
   	 * The button's tag holds the row position set in getView, and a missing tag falls back to row
   	 * 0. A position at or beyond the current list size plays nothing.
   	 */
   	public void playButtonPressed(View cellview) {
	   int cellnr=0;
	   
	   if(cellview!=null) {
		 Button btn=(Button)cellview;   
		 if(btn!=null) {
		 	Integer iobj=(Integer)btn.getTag();
		 	if(iobj!=null) {
			 	cellnr=iobj;
		 	}
		 }

		 for(int n=0;n<miniVoiceData.size();n++) {
			 VoiceData curdata=miniVoiceData.get(n);
		 }

		 if(cellnr<miniVoiceData.size()) {
			 playVoiceData(miniVoiceData.get(cellnr).getUrlstring());
		 }
	   }
   }

   /**
    * A previous player is stopped and released only while it is still playing; a player that
    * finished on its own was already released by its completion listener. The new player reads the
    * URL synchronously through prepare() and starts at once. On any error the stack trace is
    * printed and the player is released.
    */
   public void playVoiceData(String voiceurl) {
	    if(mPlayer!=null) { // Abspielprozess unterbrechen
	       try {
		       if(mPlayer.isPlaying()) {
		          mPlayer.stop();
		          mPlayer.release();
		       }
	       }
	       catch(Exception e) {
	       }
	    }

	    mPlayer=new MediaPlayer();
	    
	    try {
	        mPlayer.setOnCompletionListener (new MediaPlayer.OnCompletionListener()  {
	            public void onCompletion(MediaPlayer mp) {
	                mp.stop();
	                mp.release();
	            }
	        });
	        
	        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mPlayer.setDataSource(voiceurl);
	
	        mPlayer.prepare();
	        mPlayer.start();
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
			if(mPlayer!=null) {
		      	try {
		      		mPlayer.stop();
		      	} catch(Exception e1) {
		      	}
				mPlayer.release();
			}
	    }
   }

	/**
	 * Adapter for the push list. It reads the outer miniVoiceData field, and getItem returns only
	 * the position. Each getView call inflates a new row and ignores convertView.
	 */
	public class HistoryAdapter extends BaseAdapter {
	    private Context mContext;
	
	    public HistoryAdapter(Context c) {
	        mContext = c;
	    }
	
	    /**
	     * Reports zero rows while the snapshot is null, so the list stays empty instead of
	     * failing.
	     */
	    public int getCount() {
	    	if(miniVoiceData!=null) {
	    		return miniVoiceData.size();
	    	}
	    	else {
	    		return 0;
	    	}
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    /**
	     * Picks the row layout and contents from the entry's type code: 1 gets a play row, 2 a
	     * text message, 6 a status line, 3 and 4 an accept row, and 5 an update row.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        int typ=0;
	        {
	            VoiceData curdat=miniVoiceData.get(position);
	            typ=curdat.getTyp();
	        }
	        	
	        // Type 1 shows the entry name and time. Only the play button is active, tagged with
	        // the row position that playButtonPressed reads back.
	        if(typ==1) {
		        LayoutInflater li = (LayoutInflater)getSystemService(PushAlert.LAYOUT_INFLATER_SERVICE);
		        convertView =  li.inflate(R.layout.history_playcell, null);
		        	
		        String title="";
		        String timestampstring="";
		        Date curdate=null;
	            {
	            	VoiceData curdat=miniVoiceData.get(position);
	                title=curdat.getName();
	
	                long curtimestamp=curdat.getTimestamp();
	                try {
		                curdate=new Date(curtimestamp);
		            	timestampstring=curFormatter.format(curdate);
	                }
	                catch(Exception e) {
	                }
	            }

		        Button acceptBtn=(Button)convertView.findViewById(R.id.btnAccept);
	            acceptBtn.setVisibility(Button.INVISIBLE);
	            acceptBtn.setEnabled(false);

	          	Button btn=(Button)convertView.findViewById(R.id.btnPlay);
	        	btn.setTag(Integer.valueOf(position));
		            
	        	btn.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                   	playButtonPressed(v);
	                }
	            });
	
		        TextView maintext=(TextView)convertView.findViewById(R.id.chatText1);
		        TextView subtext=(TextView) convertView.findViewById(R.id.chatText2);
		             
		        maintext.setText(title);
		        subtext.setText(timestampstring);
            }
            else if(typ==2) {
		        LayoutInflater li = (LayoutInflater)getSystemService(PushAlert.LAYOUT_INFLATER_SERVICE);
		        convertView =  li.inflate(R.layout.history_playcell, null);
		        	
		        String title="";
		        String timestampstring="";

	            {
	                VoiceData curdata=miniVoiceData.get(position);
	                String textmessage=curdata.getMessagetext();
	                long curtimestamp=curdata.getTimestamp();
	
	                title=curdata.getName();

	                try {
		                Date curdate=new Date(curtimestamp);
		                timestampstring=curFormatter.format(curdate);
	                }
	                catch(Exception e) {
	                }
	
	                Button btn=(Button)convertView.findViewById(R.id.btnPlay);
	            	btn.setVisibility(Button.INVISIBLE);
		            btn.setEnabled(false);

		            Button acceptBtn=(Button)convertView.findViewById(R.id.btnAccept);
	            	acceptBtn.setVisibility(Button.INVISIBLE);
		            acceptBtn.setEnabled(false);
	
		            TextView maintext=(TextView)convertView.findViewById(R.id.chatText1);
		            TextView subtext=(TextView)convertView.findViewById(R.id.chatText2);
		            	
		            String headtext=new String(timestampstring+"   "+title);
		            maintext.setText(headtext);
		            subtext.setText(textmessage);
	            }
            }
            else if(typ==6) {
		        LayoutInflater li = (LayoutInflater)getSystemService(PushAlert.LAYOUT_INFLATER_SERVICE);
		        convertView =  li.inflate(R.layout.history_playcell, null);
		        	
		        String textmessage="";
	        		
	            {
	                VoiceData curdata=miniVoiceData.get(position);
	                textmessage=curdata.getMessagetext();
	
		            Button btn=(Button)convertView.findViewById(R.id.btnPlay);
	            	btn.setVisibility(Button.INVISIBLE);
		            btn.setEnabled(false);

	            	Button acceptBtn=(Button)convertView.findViewById(R.id.btnAccept);
	            	acceptBtn.setVisibility(Button.INVISIBLE);
		            acceptBtn.setEnabled(false);

		            TextView maintext=(TextView)convertView.findViewById(R.id.chatText1);
		            TextView subtext=(TextView)convertView.findViewById(R.id.chatText2);
		            	
		            maintext.setText(textmessage);
		            	
		            subtext.setVisibility(TextView.INVISIBLE);
	            }
            }
            else if(typ==3 || typ==4) {
		        LayoutInflater li = (LayoutInflater)getSystemService(PushAlert.LAYOUT_INFLATER_SERVICE);
		        convertView =  li.inflate(R.layout.history_playcell, null);
		        	
		        String timestampstring="";
		        Date curdate=null;
		        	
	            {
	            	VoiceData curdat=miniVoiceData.get(position);
	                    
	                long curtimestamp=curdat.getTimestamp();
	                try {
		                curdate=new Date(curtimestamp);
		                timestampstring=curFormatter.format(curdate);
	                }
	                catch(Exception e) {
	                }

	            }
	            	
	            Button btn=(Button)convertView.findViewById(R.id.btnPlay);
	            btn.setVisibility(Button.INVISIBLE);
	            btn.setEnabled(false);
	            	
	            Button acceptBtn=(Button)convertView.findViewById(R.id.btnAccept);
	            acceptBtn.setVisibility(Button.VISIBLE);
	            acceptBtn.setEnabled(true);
	            	
	            VoiceData vd=miniVoiceData.get(position);
	            acceptBtn.setTag(vd.getFilename());
	            	
	            TextView maintext=(TextView)convertView.findViewById(R.id.chatText1);
	            TextView subtext=(TextView)convertView.findViewById(R.id.chatText2);
	            	
	            RelativeLayout.LayoutParams p1=(RelativeLayout.LayoutParams) maintext.getLayoutParams();
	            RelativeLayout.LayoutParams p2=(RelativeLayout.LayoutParams) subtext.getLayoutParams();

	            p1.addRule(RelativeLayout.LEFT_OF,R.id.btnAccept);
	            p2.addRule(RelativeLayout.LEFT_OF,R.id.btnAccept);
	            	
	            p1.setMargins(0,2,0,0);
	            p2.setMargins(0,2,0,0);
          	
	            maintext.setLayoutParams(p1);
	            subtext.setLayoutParams(p2);
	            maintext.setText(new String(""+timestampstring));
	            subtext.setText(vd.getMessagetext());
	            	
	            // Type 3 sends the tagged id to requestASTAccept, and type 4 sends it to
	            // requestLineAccept.
	            if(typ==3) {
		            acceptBtn.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                   	Button acceptBtn=(Button)v;
		                   	String jobid=(String)acceptBtn.getTag();
		                   	requestASTAccept(jobid);
		                }
		            });	            		
	            }
	            else if(typ==4) {
		            acceptBtn.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                   	Button acceptBtn=(Button)v;
		                   	String jobid=(String)acceptBtn.getTag();
		                   	requestLineAccept(jobid);
		                }
		            });	            		
	            }
            }
            else if(typ==5) {
		        LayoutInflater li = (LayoutInflater)getSystemService(PushAlert.LAYOUT_INFLATER_SERVICE);
		        convertView =  li.inflate(R.layout.history_updatecell, null);
		        	
		        String title=getString(R.string.jobupdate);
		        String timestampstring="";
		        	
	            {
	            	VoiceData curdat=miniVoiceData.get(position);
	                    
	                long curtimestamp=curdat.getTimestamp();
	                try {
		                Date curdate=new Date(curtimestamp);
		                timestampstring=curFormatter.format(curdate);
	                }
	                catch(Exception e) {
	                }

		            TextView maintext=(TextView)convertView.findViewById(R.id.chatText1);
		            TextView subtext=(TextView)convertView.findViewById(R.id.chatText2);
		            	
		            String headtext=new String(title+"   "+timestampstring);
		            maintext.setText(headtext);
		            	
		            subtext.setText(curdat.getMessagetext());
	            }
            }
            else {
            	return null;
            }
	        return convertView;
	    }
	}

	/**
	 * For example, partner "42" and active id "7" give "chat42_7.json".
	 */
	private String getChatStoreFilename(String partnernr) {
			return "chat"+partnernr+"_"+getDriver().getActiveIdString()+".json";
	}

	/**
	 * Reads the whole file from the app's private storage, joining lines without separators, and
	 * parses it with Gson. A missing file raises FileNotFoundException, an IOException, so the
	 * method returns null.
	 */
	private ChatStore readChatStoreFromFile(String filename) {
		ChatStore storedContent = null;
		String contentjson = null;
		try {
			FileInputStream reader = getContext().openFileInput(filename);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(reader));
			StringBuilder buf = new StringBuilder();
			String line = null;
			while((line = bufferedReader.readLine()) != null)  {
				buf.append(line);
			}
			reader.close();
			contentjson = buf.toString();
			storedContent = gson.fromJson(contentjson, ChatStore.class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return storedContent;
	}

	/**
	 * Serializes the entire store and overwrites the file. Write errors are printed and not passed
	 * to the caller.
	 */
	private void saveChatStoreToJsonFile(ChatStore chatstore, String filename) {
		if (chatstore.messages != null || chatstore.messages.size() > 0) {
			String json = gson.toJson(chatstore);
			try {
				// MODE_PRIVATE creates/replaces the given file in the internal storage of the app. MODE_APPEND appends to the file, if it already exists.
				FileOutputStream outputStream = getContext().openFileOutput(filename, Context.MODE_PRIVATE);
				outputStream.write(json.getBytes());
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers the chatroom under the active id with the store's chat id, the given name and 0.
	 */
	public void addChatroomToSavedChatroomList(ChatStore store, String name) {
		ChatroomData chatroom = new ChatroomData(getActiveIdString(), store.chatid, name, 0 );
		chatroomRepository.addNewChatroom(chatroom);
	}

	/**
	 * Requires an active id and a sender id. If the sender's file can be read, the message is
	 * appended unless a message with the same index is already stored; sender "-2" is appended
	 * even then. For example, with stored indexes 3 and 4, an index-4 message from "12" is
	 * skipped, while one from "-2" is added.
	 */
	public void putMessageInChatroom(ChatStore.Chatmessage message, String name) {
			// Save message of the other person into the chat log in file.
			if (getActiveIdString() == null)
					return;
			if (message == null || message.driverid == null)
					return;
			ChatStore chatstore = null;
			String filename = getChatStoreFilename(message.driverid);
			try {
					chatstore = readChatStoreFromFile(filename);

					// Add chat to saved list of chats
					addChatroomToSavedChatroomList(chatstore, name);

					if (chatstore != null) {
							if (!isMessageInChatroom(chatstore, message)) { // check if message already in chat (via index)
									chatstore.messages.add(message);
									saveChatStoreToJsonFile(chatstore, filename);
							} else if (message.driverid.equals("-2")) {
									chatstore.messages.add(message);
									saveChatStoreToJsonFile(chatstore, filename);
							}

							chatstore.latestMessageDate = new Date();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

		// With no readable file, a new store keyed by the sender id is started. Its message list
		// is empty, so the duplicate check fails and the message is saved as the file's first
		// entry.
		if (chatstore == null) {
			chatstore = new ChatStore();
			chatstore.chatid = new String("" + message.driverid);
			chatstore.messages = new ArrayList<ChatStore.Chatmessage>();

			chatstore = new ChatStore();
			chatstore.chatid = new String("" + message.driverid);
			chatstore.messages = new ArrayList<ChatStore.Chatmessage>();

			// Add chat to saved list of chats
			addChatroomToSavedChatroomList(chatstore, name);

			if (!isMessageInChatroom(chatstore, message)) // check if message already in chat (via index)
			{
				chatstore.messages.add(message);
				try {
					saveChatStoreToJsonFile(chatstore, filename);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (message.driverid.equals("-2")) {
				chatstore.messages.add(message);
				try {
					saveChatStoreToJsonFile(chatstore, filename);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			chatstore.latestMessageDate = new Date();
		}
	}

	/**
	 * Messages are matched by index alone; sender and text are not compared. A null or empty
	 * message list counts as no match.
	 */
	public boolean isMessageInChatroom(ChatStore chatstore,ChatStore.Chatmessage n) {
		if(chatstore!=null) {
			if(chatstore.messages!=null && chatstore.messages.size()>0) {
				for(int i=0;i<chatstore.messages.size();i++) {
					ChatStore.Chatmessage s=chatstore.messages.get(i);
					if(s.index==n.index) {
						return true;
					}
				}
			}
		}
		return false;
}

    public Store getStore() {
        return DependencyRegistry.getInstance().stores().getStore(this);
    }

    /**
     * The three strings are labels passed through to the store saver together with this activity.
     */
    public void doStoreAppData(String oldname, String cronjobname, String jobname) {
        DependencyRegistry.getInstance().stores().doStoreAppData(oldname, cronjobname, jobname, this);
    }

	/**
	 * Returns null if "activeid" was never saved in the "MainActivity" preferences;
	 * putMessageInChatroom then stores nothing.
	 */
	public String getActiveIdString() {
	    SharedPreferences settings=getApplicationContext().getSharedPreferences("MainActivity",Activity.MODE_PRIVATE);
	    
	    return settings.getString("activeid",null);
	}

	/**
	 * Does nothing without stored credentials. The request carries the current location, so
	 * getVars().currentlocation must be set. makeRequest appends jobid to the URL, and
	 * doHandleResponse_LineAccept handles the reply.
	 */
	public void requestLineAccept(String jobid) {
    	if(!loadUserData()) return;
    
		ServerCall sc=new ServerCall();
	
	    sc.busyDialogMessageResId=-1;
	    sc.responseData=new TaxiDriverResponse();
	    sc.responseData.requesttype=21;

	    sc.responseHandler=new ServerCall.ServerResponseHandler() {
	        public void handleServerResponse(ServerCall sc) {
	        	doHandleResponse_LineAccept(sc);
	        }
	    };

	    TaxiDriverRequest.requestScheduledTransitAccept request=new TaxiDriverRequest.requestScheduledTransitAccept();
	
	    request.username=username;
	    request.password=password;
	    request.userdata=new String("0.0");
	    request.action=new String("accept");
	    
	    String lat=""+getVars().currentlocation.latitude;
	    request.latitude=new String(lat);
	    String lng=""+getVars().currentlocation.longitude;
	    request.longitude=new String(lng);
	
	    // Client-Kennung
	    request.bundleid=getVars().getTechBundleId();
	    request.version=getVars().getTechBundleVersion();
	    request.cpuspeed=getVars().getTechCpuSpeed();
	    request.androidos=""+getVars().getTechAndroidOS();

	    sc.originalRequestData=request;
	    sc.requestData=request;
		    
	    makeRequest(sc,jobid);
	}

    /**
     * Same flow as requestLineAccept, with the requestASTAccept body, request type 16 and
     * doHandleResponse_ASTAccept as the handler.
     */
    public void requestASTAccept(String jobid) {
    	if(!loadUserData()) return;

    	ServerCall sc=new ServerCall();
    
        sc.busyDialogMessageResId=-1;
        sc.responseData=new TaxiDriverResponse();
        sc.responseData.requesttype=16;

        sc.responseHandler=new ServerCall.ServerResponseHandler() {
            public void handleServerResponse(ServerCall sc) {
            	doHandleResponse_ASTAccept(sc);
            }
        };

        TaxiDriverRequest.requestASTAccept request=new TaxiDriverRequest.requestASTAccept();

        request.username=username;
        request.password=password;
        request.userdata=new String("0.0");
        request.action=new String("accept");
        
        String lat=""+getVars().currentlocation.latitude;
        request.latitude=new String(lat);
        String lng=""+getVars().currentlocation.longitude;
        request.longitude=new String(lng);

        // Client-Kennung
        request.bundleid=getVars().getTechBundleId();
        request.version=getVars().getTechBundleVersion();
        request.cpuspeed=getVars().getTechCpuSpeed();
        request.androidos=""+getVars().getTechAndroidOS();

        sc.originalRequestData=request;
        sc.requestData=request;
	    
        makeRequest(sc,jobid);
    }


    /**
     * Succeeds only when both username and password are stored. Either field is left null
     * otherwise.
     */
    public boolean loadUserData() {
    	SharedPreferences settings=getApplicationContext().getSharedPreferences("UserImpl",Activity.MODE_PRIVATE);
    	
	    username=settings.getString("username",null);        
        password=settings.getString("password",null);

        if(username==null || password==null) {
        	return false;
        }
        else {
            return true;
        }
    }

	/**
	 * If checkForError returns false, its error dialog (if any) stays visible and no confirmation
	 * is shown. On success the accepted_linejob message replaces whatever messageDialog held.
	 */
	public void doHandleResponse_LineAccept(final ServerCall sc) {
	    sc.responseData.parseXML(sc.resultstring);
	    
	    if(!checkForError(sc)) {
	    	return;
	    }
	
	    // Dialog mit der Bestätigung
	    if(messageDialog!=null) {
    		try {
	        	messageDialog.dismiss();
	        }
	        catch(Exception e) {
	        }
			messageDialog=null;
		}

        AlertDialog.Builder b1 = new AlertDialog.Builder(this);
        b1.setTitle(null);
	    b1.setMessage(getString(R.string.accepted_linejob));
        
        b1.setPositiveButton(R.string.Button_OK,new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		try {
        			dialog.dismiss();
        		} catch (Exception e) {
        			Timber.d("failed push accept ast dismiss Exception");
        		}
        	}
        });

        messageDialog=b1.create();
        messageDialog.show();
        GraphicTools.setButtonSize(this,messageDialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

		/**
		 * Same as doHandleResponse_LineAccept, but it confirms with the accepted_ast string.
		 */
		public void doHandleResponse_ASTAccept(final ServerCall sc) {
		    sc.responseData.parseXML(sc.resultstring);
		    
		    if(!checkForError(sc)) {
		    	return;
		    }
		
		    // Dialog mit der Bestätigung
		    if(messageDialog!=null) {
	    		try {
		        	messageDialog.dismiss();
		        }
		        catch(Exception e) {
		        }
				messageDialog=null;
			}

	        AlertDialog.Builder b1 = new AlertDialog.Builder(this);
	        b1.setTitle(null);
		    b1.setMessage(getString(R.string.accepted_ast));
	        
	        b1.setPositiveButton(R.string.Button_OK,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	       		        try {
		            	    dialog.dismiss();
		            	} catch (Exception e) {
		            		Timber.d("failed push accept ast dismiss Exception");
		            	}
		            }
	        });

	        messageDialog=b1.create();
	        messageDialog.show();
	        GraphicTools.setButtonSize(this,messageDialog.getButton(DialogInterface.BUTTON_POSITIVE));
		}

	/**
	 * Returns false without any UI on a transport error. On a server status of "error" it replaces
	 * messageDialog with a failure dialog showing the server message and returns false. It expects
	 * parseXML to have set a non-null status.
	 */
	boolean checkForError(ServerCall sc) {
	      if(sc.transportError!=RequestManagerImpl.NO_ERROR) {
	      	return false;
	      }
	
	      TaxiDriverResponse tcr=sc.responseData;
	      String status=tcr.status;
	      String message=tcr.message;
	
	      if(status.equals("error")) {
	        if(messageDialog!=null) {
	    		try {
		            messageDialog.dismiss();
		        }
		        catch(Exception e) {
		        }
		        messageDialog=null;
	        }
	
	        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	        alertbox.setTitle(R.string.Title_Failed);
	        alertbox.setMessage(message);
	            	
	        alertbox.setPositiveButton(R.string.Button_OK,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	       		        try {
		            	    dialog.dismiss();
		            	} catch (Exception e) {
		            		Timber.d("failed push accept ast dismiss Exception");
		            	}
	            }});
	                
	            messageDialog=alertbox.create();
	            messageDialog.show();
	            GraphicTools.setButtonSize(this,messageDialog.getButton(DialogInterface.BUTTON_POSITIVE));
	
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * The job must be known locally, because a token that findJobWithToken cannot find ends the
	 * method before any request is built. The body sends action "accept" with empty userdata and
	 * minutes, and no location.
	 */
	public void doIssueJobUpdate(String jobtoken) {
		if(!loadUserData()) finish();
		
		final ServerCall sc=new ServerCall();

		sc.job=findJobWithToken(jobtoken);
		if(sc.job==null) {
			return;
		}
			
		sc.busyDialogMessageResId=-1;
		sc.responseData=new TaxiDriverResponse();
		sc.responseData.requesttype=17;
		
		sc.responseHandler=new ServerCall.ServerResponseHandler() {
			public void handleServerResponse(ServerCall sc) {
				doHandleResponse_JobUpdate(sc);
			}
		};
		
		TaxiDriverRequest.Jobs request=new TaxiDriverRequest.Jobs();
		request.username=username;
		request.password=password;
		request.action=new String("accept");
		request.userdata=new String("");
		request.minutes=new String("");

		// Client-Kennung
		request.bundleid=getVars().getTechBundleId();
		request.version=getVars().getTechBundleVersion();
		request.cpuspeed=getVars().getTechCpuSpeed();
		request.androidos=""+getVars().getTechAndroidOS();

		sc.originalRequestData=request;
		sc.requestData=request;
		
		makeRequest(sc,jobtoken);
	}
	
	/**
	 * Merges the server's acceptedJob into the locally stored one through the job holder. The
	 * update dialog appears only if neither the merged job nor the server's copy has jobdone "1".
	 * For example, a merged "3" with a server "1" shows nothing. The merged job's jobdone must be
	 * non-null.
	 */
	void doHandleResponse_JobUpdate(final ServerCall sc) {
		sc.responseData.parseXML(sc.resultstring);
		if(!checkForError(sc)) {
			return;
		}
		
		TaxiDriverResponse.Job newJobData=sc.responseData.acceptedJob; // Neuer Stand vom Server
		
		if(newJobData!=null) {
			TaxiDriverResponse.Job oldJobData=findJobWithToken(newJobData.token);
			TaxiDriverResponse.Job nj=DependencyRegistry.getInstance().jobs().updateJob(oldJobData,newJobData);
			Timber.d("HandleJobUpdate: PushAlert: State of job: " + (nj != null ? nj.jobdone : "null"));

			if(nj!=null) {
				if(!(nj.jobdone.equals("1")
					|| (newJobData.jobdone!=null && newJobData.jobdone.equals("1")))) { // Information
					showJobUpdateDialog(nj);
				}
			}
		}
	}

	/**
	 * Does nothing for an unknown token. Otherwise it appends the street and the time parsed from
	 * j.time; for example, a time of 14:30 gives "\n<street> <at> 14:30". If parsing fails, only
	 * the street is appended.
	 */
	public void showDialogue(String jobToken,String message) {
		final PushAlert c=this;
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.getDefault());
		SimpleDateFormat hoursMinutesFormat=new SimpleDateFormat("HH:mm",Locale.getDefault());

		String voicetext=null;
		TaxiDriverResponse.Job j= findJobWithToken(jobToken);
		if(j!=null) {
			// message2 collects the street and time without the title, for the type-5 entry text.
			// On a parse failure it stays empty, so the entry holds only the accept suffix.
			String message2=new String("");
			
			try {
				Date d=dateFormat.parse(j.time);
				String ds=hoursMinutesFormat.format(d);
				message+="\n"+j.street+" "+getResources().getString(R.string.at)+" "+ds;
				message2+="\n"+j.street+" "+getResources().getString(R.string.at)+" "+ds;
			} catch (Exception e2) {
				message+="\n"+j.street;
			}
			
			message+=" "+getString(R.string.Alert_Message_ContractAccept3);
			voicetext=message2+" "+getString(R.string.Alert_Message_ContractAccept3);
			final String m=message;

			// The dialog is built one second later on the handler and replaces any current
			// messageDialog. Meanwhile the entry, the alarm and the list reload happen right away.
			handler.postDelayed(new Runnable() {
				public void run() {
					if(messageDialog!=null) {
						try {
							messageDialog.dismiss();
						} catch(Exception e1) {
						}
						messageDialog=null;
					}

					AlertDialog.Builder b1 = new AlertDialog.Builder(c);
					b1.setMessage(m);
					b1.setPositiveButton(R.string.Button_OK,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});

					messageDialog=b1.create();
					messageDialog.show();
					GraphicTools.setButtonSize(PushAlert.this,messageDialog.getButton(DialogInterface.BUTTON_POSITIVE));
				}
			}, 1000);

			long timestamp = (new Date()).getTime();
			
			VoiceData newVoice=new VoiceData("",UUID.randomUUID().toString(),timestamp,null,"",voicetext,getActiveIdString(),null,5);
			mMiniVoiceDataRepository.addVoiceData(newVoice);
			
			DependencyRegistry.getInstance().sounds().playAlarmSoundForPushAlert(getApplicationContext(),assigned,jobToken);
			
			reloadList();
		}
	}

	/**
	 * The dialog is built before the job is deleted, because showDialogue looks the job up by
	 * token to get its street and time.
	 */
	public void zeigeStornoDialog(String jobtoken) { // Wird ausgelöst, wenn der Auftrag vom Server "storniert" wurde
		
		showDialogue(jobtoken,getString(R.string.title_storno));
		if(findJobWithToken(jobtoken)!=null) {
			deleteJobWithToken(jobtoken);
			saveAllStoredJobs();
		}
	}
		
	public void showJobUpdateDialog(final TaxiDriverResponse.Job j) {
		final String s=getString(R.string.jobupdate);
		showDialogue(j.token,s);
	}

	/**
	 * Copies every list from the job holder into the Store, including the blacklists, open hot
	 * jobs and destinations, and then persists it.
	 */
	public void saveAllStoredJobs() {
		Store newStore=getStore();
		
		newStore.allJobs=DependencyRegistry.getInstance().jobs().getAllStoredJobs();
		newStore.blackList=DependencyRegistry.getInstance().jobs().getM_Blacklist();
		newStore.redBlackList=DependencyRegistry.getInstance().jobs().getM_RedBlacklist();
		newStore.openHotjobs=DependencyRegistry.getInstance().jobs().getM_OpenHotjobs();
	
		newStore.allJobDestinations=DependencyRegistry.getInstance().jobs().getM_JobDestinations();
		newStore.allJobDestinationCoordinates=DependencyRegistry.getInstance().jobs().getM_JobDestinationCoordinates();
	
		newStore.moreJobDetails=DependencyRegistry.getInstance().jobs().getAdditionalJobData();
		newStore.moreJobDetails2=DependencyRegistry.getInstance().jobs().getAdditionalJobData2();
	
		newStore.stopDetails=DependencyRegistry.getInstance().jobs().getAdditionalStopData();
		
		doStoreAppData("PushAlert","saveAllStoredJobs","save jobs from pushalert");
	}

	/**
	 * The while loops remove every copy of the token from the job list and from the red blacklist,
	 * because each pass rescans from the start. Additional data loses only its first match. The
	 * Store then gets a subset of lists and is persisted.
	 */
	public void deleteJobWithToken(String jobtoken) {
		if(jobtoken==null) {
			return;
		}

		TaxiDriverResponse.Job oldJobDataInList=null;
		while((oldJobDataInList=findJobWithToken(jobtoken)) != null) {
			DependencyRegistry.getInstance().jobs().getAllStoredJobs().remove(oldJobDataInList);
		}
		while((oldJobDataInList=findJobWithTokenInRedBlackList(jobtoken)) != null) {
			DependencyRegistry.getInstance().jobs().getM_RedBlacklist().remove(oldJobDataInList);
		}
		
		TaxiDriverResponse.JobData additionalData=findAdditionalDataForJob(jobtoken);
		if(additionalData!=null) {
			DependencyRegistry.getInstance().jobs().getAdditionalJobData().remove(additionalData);
		}
	
		TaxiDriverResponse.JobData2 additionalData2=findAdditionalDataForJob2(jobtoken);
		if(additionalData2!=null) {
			DependencyRegistry.getInstance().jobs().getAdditionalJobData2().remove(additionalData2);
		}

		ArrayList<TaxiDriverResponse.StopData> stopDataList=findStopList(jobtoken);
		if(stopDataList!=null && stopDataList.size()>0) {
			if(DependencyRegistry.getInstance().jobs().getAdditionalStopData()!=null) {
				for(int n=0;n<stopDataList.size();n++) {
					TaxiDriverResponse.StopData sd=stopDataList.get(n);
					DependencyRegistry.getInstance().jobs().getAdditionalStopData().remove(sd);
				}
			}
		}
		
		DependencyRegistry.getInstance().jobs().deleteJobInPreordersSet(jobtoken);
		
		Store newStore=getStore();
		newStore.allJobs=DependencyRegistry.getInstance().jobs().getAllStoredJobs();
		newStore.moreJobDetails=DependencyRegistry.getInstance().jobs().getAdditionalJobData();
		newStore.moreJobDetails2=DependencyRegistry.getInstance().jobs().getAdditionalJobData2();
		newStore.redBlackList=DependencyRegistry.getInstance().jobs().getM_RedBlacklist();
		newStore.stopDetails=DependencyRegistry.getInstance().jobs().getAdditionalStopData();
	
		doStoreAppData("PushAlert","deleteJobWithToken","after delete job");
	}

	/**
	 * Returns the first entry in the red blacklist whose token equals tok; null entries and null
	 * tokens are skipped.
	 */
	public TaxiDriverResponse.Job findJobWithTokenInRedBlackList(String tok) {
		for(int n=0;n<DependencyRegistry.getInstance().jobs().getM_RedBlacklist().size();n++) {
			TaxiDriverResponse.Job curjob=DependencyRegistry.getInstance().jobs().getM_RedBlacklist().get(n);
			if(curjob!=null) {
				if(curjob.token!=null) {
					if(curjob.token.equals(tok)) {
						return curjob;
					}
				}
			}
		}
	
		return null;
	}

	/**
	 * Returns the first JobData whose token matches, or null when the list is missing or has no
	 * match.
	 */
	public TaxiDriverResponse.JobData findAdditionalDataForJob(String jobtoken) {
		if(DependencyRegistry.getInstance().jobs().getAdditionalJobData()!=null) {
			for(int n=0;n<DependencyRegistry.getInstance().jobs().getAdditionalJobData().size();n++) {
				TaxiDriverResponse.JobData jobdata=DependencyRegistry.getInstance().jobs().getAdditionalJobData().get(n);
				if(jobdata!=null) {
					if(jobdata.token!=null) {
						if(jobdata.token.equals(jobtoken)) {
							return jobdata;
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Same lookup as findAdditionalDataForJob, over the JobData2 list.
	 */
	public TaxiDriverResponse.JobData2 findAdditionalDataForJob2(String jobtoken) {
		if(DependencyRegistry.getInstance().jobs().getAdditionalJobData2()!=null) {
			for(int n=0;n<DependencyRegistry.getInstance().jobs().getAdditionalJobData2().size();n++) {
				TaxiDriverResponse.JobData2 jobdata=DependencyRegistry.getInstance().jobs().getAdditionalJobData2().get(n);
				if(jobdata!=null) {
					if(jobdata.token!=null) {
						if(jobdata.token.equals(jobtoken)) {
							return jobdata;
						}
					}
				}
			}
		}

		return null;
	}
	
	public ArrayList<TaxiDriverResponse.StopData> findStopList(String jobtoken) {
		if(DependencyRegistry.getInstance().jobs().getAdditionalStopData()==null) {
			return null;
		}
		if(DependencyRegistry.getInstance().jobs().getAdditionalStopData().size()<=0) {
			return null; // Keine
		}

		ArrayList<TaxiDriverResponse.StopData> stops=null;
		
		for(int n=0;n<DependencyRegistry.getInstance().jobs().getAdditionalStopData().size();n++) {
			TaxiDriverResponse.StopData stopdata=DependencyRegistry.getInstance().jobs().getAdditionalStopData().get(n);
			if(stopdata.token!=null) {
				if(stopdata.token.equals(jobtoken)) {
					// Auftrags-Token im Stop
					if(stops==null) {
						stops=new ArrayList<TaxiDriverResponse.StopData>();
					}
					stops.add(stopdata);
				}
			}
		}
		// The collected stops are not handed out
		return null;
	}

	/**
	 * Each trigger key holds a job token, and the keys are checked independently, so one payload
	 * can fire several actions. Tokens not found locally are ignored. "trigger_begin" also sets
	 * the destination sector from "destsector" and broadcasts NEWSECTOR, or asks for a sector when
	 * it is absent. "trigger_end" passes "price" on to endTriggered.
	 */
	public void checkUsersStatusControlTriggers(JSONObject rawload) {
		String trigger_approach=ParseTools.getJSONString(rawload,"trigger_approach");
		if(trigger_approach!=null) {
			TaxiDriverResponse.Job j=findJobWithToken(trigger_approach);
			if(j!=null) {
				doIssueApproach(this,j);
			}
		}
		
		String trigger_iamthere=ParseTools.getJSONString(rawload,"trigger_iamthere");
		if(trigger_iamthere!=null) {
			TaxiDriverResponse.Job j=findJobWithToken(trigger_iamthere);
			if(j!=null) {
				doIssueIAmThere(this,j);
			}
		}

		String trigger_begin=ParseTools.getJSONString(rawload,"trigger_begin");
		if(trigger_begin!=null) {
			TaxiDriverResponse.Job j=findJobWithToken(trigger_begin);
			if(j!=null) {
				doIssueStarting(this,j,true);
				String destsector=ParseTools.getJSONString(rawload,"destsector");
				if(destsector!=null) {
					getDriver().setDestSector(destsector);
					sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.NEWSECTOR"));
				}
				else {
					getDriver().showSectorDialog(DependencyRegistry.getInstance().activity());
				}
			}
		}
		
		String trigger_end=ParseTools.getJSONString(rawload,"trigger_end");
		if(trigger_end!=null) {
			TaxiDriverResponse.Job j=findJobWithToken(trigger_end);
			if(j!=null) {
				String price=ParseTools.getJSONString(rawload,"price");
				endTriggered(j,price);
			}
		}
	}

	// Shows a toast notifying of lack of connection
	public void showNoConnectionToast() {
		Toast toast=ToastHandler.getToastInstance(this,getResources().getString(R.string.Toast_NoConnection),Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP,0,150);
		toast.show();
	}
	
	/**
	 * commit() writes the preference synchronously before returning.
	 */
	public void saveCabStatus(String status) {
		SharedPreferences settings=getApplicationContext().getSharedPreferences("MainActivity",Activity.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor=settings.edit();
		preferencesEditor.putString("cabstatus",status);
		preferencesEditor.commit();
	}
	
	/**
	 * Compares the job's token with each red-blacklist entry's token. A null job or token returns
	 * false immediately.
	 */
	public boolean isJobInRedBlackList(TaxiDriverResponse.Job j) {
	    if(j==null) return false;
	    if(j.token==null) return false;
	    
		for(int n=0;n<DependencyRegistry.getInstance().jobs().getM_RedBlacklist().size();n++) {
			TaxiDriverResponse.Job curjob=DependencyRegistry.getInstance().jobs().getM_RedBlacklist().get(n);
			
			if(j.token.equals(curjob.token)) {
				return true;
			}
		}
		return false;
	}

    /**
     * States 3 and 4 only set jobdone and save. State 5 also marks the cab busy, saves that and
     * broadcasts a UI refresh. State 1 adds the job to the red blacklist once and, unless a forced
     * break is flagged, marks the cab idle. Any other state changes nothing.
     */
    public void setJobToStatus(String token,int jobstate) {
        if(jobstate==3) {
            TaxiDriverResponse.Job j=findJobWithToken(token);
            if(j!=null) {
                j.jobdone="3";
                saveAllStoredJobs();
            }
        }
        else if(jobstate==4) {
            TaxiDriverResponse.Job j=findJobWithToken(token);
            if(j!=null) {
                j.jobdone="4";
                saveAllStoredJobs();
            }
        }
        else if(jobstate==5) {
            TaxiDriverResponse.Job j=findJobWithToken(token);
            if(j!=null) {
                j.jobdone="5";
                saveAllStoredJobs();

                getVars().setCabStatus("busy");

                Toast toast=ToastHandler.getToastInstance(this,getString(R.string.Message_TaxiBusy),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP,0,150);
                toast.show();
                saveCabStatus(getVars().getCabStatus());
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                getApplicationContext().sendBroadcast(intent);
            }
        }
        else if(jobstate==1) {
            TaxiDriverResponse.Job j=findJobWithToken(token);
            if(j!=null) {
                j.jobdone="1";
                if(!isJobInRedBlackList(j)) {
                	DependencyRegistry.getInstance().jobs().getM_RedBlacklist().add(j);
                	
					if(!getVars().isFlagForcedBreak()) {
						getVars().setCabStatus("idle");

						Toast toast=ToastHandler.getToastInstance(this,getString(R.string.Message_TaxiFree),Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP,0,150);
						toast.show();
						
						Intent intent = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
						getApplicationContext().sendBroadcast(intent);
						
						saveCabStatus(getVars().getCabStatus());
					}	
                }
                saveAllStoredJobs();
            }
        }

    }

    /**
     * j and its token must be non-null, since the token is appended to the URL. The request sends
     * action "approach" with the current location, and doHandleResponse_Approach handles the
     * reply.
     */
    public void doIssueApproach(Activity pendingActivity, TaxiDriverResponse.Job j) {
    	if(!loadUserData()) finish();
    
    	ServerCall sc=new ServerCall();
    
        sc.busyDialogMessageResId=R.string.BusyMsg_TaxiEvaluate;
        sc.responseData=new TaxiDriverResponse();
        sc.responseHandler=new ServerCall.ServerResponseHandler() {
            public void handleServerResponse(ServerCall sc) {
            	doHandleResponse_Approach(sc);
            }
        };

        TaxiDriverRequest.Jobs request=new TaxiDriverRequest.Jobs();

        request.username=username;
        request.password=password;
        request.action=new String("approach");
        request.userdata=new String("");

        String lat=""+getVars().currentlocation.latitude;
        request.latitude=new String(lat);
        String lng=""+getVars().currentlocation.longitude;
        request.longitude=new String(lng);

        // Client-Kennung
        request.bundleid=getVars().getTechBundleId();
        request.version=getVars().getTechBundleVersion();
        request.cpuspeed=getVars().getTechCpuSpeed();
        request.androidos=""+getVars().getTechAndroidOS();

        sc.job=j;
        sc.originalRequestData=request;
        sc.requestData=request;

        makeRequest(sc,sc.job.token);
    }

    /**
     * The token is taken from the call before parsing. A failure shows the no-connection toast,
     * even when the server returned an error status. On success the job is set to state 3 and a
     * type-6 status row is added.
     */
    void doHandleResponse_Approach(final ServerCall sc) {
        String currenttoken=null;

        if(sc!=null) {
            if(sc.job!=null) {
                currenttoken=sc.job.token;
            }
        }
        sc.responseData.parseXML(sc.resultstring);

        if(!checkForError(sc)) {
            showNoConnectionToast();
            return;
        }

        setJobToStatus(currenttoken,3);

        TaxiDriverResponse.Job j=findJobWithToken(currenttoken);
        if(j!=null) {
            newJobStatus(j,3);
        }
    }

    /**
     * Same as doIssueApproach, but it sends action "arrived" and is answered by
     * doHandleResponse_IAmThere.
     */
    public void doIssueIAmThere(Activity pendingActivity, TaxiDriverResponse.Job j) {
        if(!loadUserData()) finish();

        ServerCall sc=new ServerCall();

        sc.busyDialogMessageResId=R.string.BusyMsg_TaxiEvaluate;
        sc.responseData=new TaxiDriverResponse();
        sc.responseHandler=new ServerCall.ServerResponseHandler() {
            public void handleServerResponse(ServerCall sc) {
            	doHandleResponse_IAmThere(sc);
            }
        };

        TaxiDriverRequest.Jobs request=new TaxiDriverRequest.Jobs();

        request.username=username;
        request.password=password;
        request.action=new String("arrived");
        request.userdata=new String("");

        String lat=""+getVars().currentlocation.latitude;
        request.latitude=new String(lat);
        String lng=""+getVars().currentlocation.longitude;
        request.longitude=new String(lng);

        // Client-Kennung
        request.bundleid=getVars().getTechBundleId();
        request.version=getVars().getTechBundleVersion();
        request.cpuspeed=getVars().getTechCpuSpeed();
        request.androidos=""+getVars().getTechAndroidOS();

        sc.job=j;
        sc.originalRequestData=request;
        sc.requestData=request;

        makeRequest(sc,sc.job.token);
    }

    /**
     * A failure broadcasts BINDA_FAILURE with the token before showing the toast. On success, any
     * server message is shown as a centred toast, and jobdone is set to "4" directly rather than
     * through setJobToStatus.
     */
    void doHandleResponse_IAmThere(final ServerCall sc) {
        String currenttoken=null;
        
        if(sc!=null) {
            if(sc.job!=null) {
                currenttoken=sc.job.token;
            }
        }
        
        sc.responseData.parseXML(sc.resultstring);

        if(!checkForError(sc)) {
        	Intent intent = new Intent("com.elledor.taxibutton.intent.action.BINDA_FAILURE");
        	intent.putExtra("token",currenttoken);
        	getApplicationContext().sendBroadcast(intent);
            
        	showNoConnectionToast();
            return;
        }

        if(sc.responseData!=null) {
            // Liegt eine Nachricht vor ? -> anzeigen
            if(sc.responseData.message!=null) {
                if(sc.responseData.message.length()>0) {
                    String messagestring=sc.responseData.message;

                    if(messagestring!=null) {
                        Toast toast=ToastHandler.getToastInstance(this,messagestring,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        toast.show();
                    }
                }
            }
        }

        TaxiDriverResponse.Job j=findJobWithToken(currenttoken);
        if(j!=null) {
            j.jobdone="4";
            saveAllStoredJobs();

            newJobStatus(j,4);
        }
    }

	/**
	 * Same shape as doIssueApproach, with action "starting". The remote flag is carried on the
	 * ServerCall.
	 */
	public void doIssueStarting(Activity pendingActivity, TaxiDriverResponse.Job j, boolean remote) {
		if(!loadUserData()) finish();
		
		ServerCall sc=new ServerCall();
	
	    sc.busyDialogMessageResId=R.string.BusyMsg_TaxiEvaluate;
	    sc.remote=remote;
	    sc.responseData=new TaxiDriverResponse();
	    sc.responseHandler=new ServerCall.ServerResponseHandler() {
	        public void handleServerResponse(ServerCall sc) {
	        	doHandleResponse_Starting(sc);
	        }
	    };

	    TaxiDriverRequest.Jobs request=new TaxiDriverRequest.Jobs();
	
	    request.username=username;
	    request.password=password;
	    request.action=new String("starting");
	    request.userdata=new String("");

	    String lat=""+getVars().currentlocation.latitude;
	    request.latitude=new String(lat);
	    String lng=""+getVars().currentlocation.longitude;
	    request.longitude=new String(lng);

	    // Client-Kennung
	    request.bundleid=getVars().getTechBundleId();
	    request.version=getVars().getTechBundleVersion();
	    request.cpuspeed=getVars().getTechCpuSpeed();
	    request.androidos=""+getVars().getTechAndroidOS();

	    sc.job=j;
	    sc.originalRequestData=request;
	    sc.requestData=request;
	        
	    makeRequest(sc,sc.job.token);
	}

	/**
	 * On success jobdone becomes "5" directly, so the cab status is not touched here as it is in
	 * setJobToStatus(5).
	 */
	void doHandleResponse_Starting(final ServerCall sc) {
	    String currenttoken=null;	    
	    
	    if(sc!=null) {
	    	if(sc.job!=null) {
		    	currenttoken=sc.job.token;
	    	}
	    }
	
	    sc.responseData.parseXML(sc.resultstring);

	    if(!checkForError(sc)) {
	    	showNoConnectionToast();
	    	return;
		}
	
	    if(sc.responseData!=null) {
		    // Liegt eine Nachricht vor ? -> anzeigen
		    if(sc.responseData.message!=null) {
		        if(sc.responseData.message.length()>0) {
		        	String messagestring=sc.responseData.message;
			        
		        	if(messagestring!=null) {
		                Toast toast=ToastHandler.getToastInstance(this,messagestring,Toast.LENGTH_LONG);
		                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
		                toast.show();
		        	}
		        }
		    }
	    }
	    
	    TaxiDriverResponse.Job j=findJobWithToken(currenttoken);
	    if(j!=null) {
	        j.jobdone="5";
	        saveAllStoredJobs();

	        newJobStatus(j,5);
	    }
	    
	}
	
	/**
	 * The URL is the base URL, then the request's own path, then "/" and the token. For example, a
	 * path "/x" and token "abc" give base + "/x/abc". The alias makes the XML root element
	 * "request" instead of the class name.
	 */
	public void makeRequest(ServerCall sc,String jobtoken) {
		TaxiDriverRequest.RequestBase requestData = sc.requestData;

		String requesturl = requestData.getURL()+'/'+jobtoken;
		String restserviceurlstring = getVars().getBaseUrl() + requesturl;
		
		// Aliase
		xstream.alias("request",requestData.getClass());
		 
	    String postdata = xstream.toXML(requestData);
	    
	    sc.url= restserviceurlstring;
	    sc.postData=postdata;
	    
	    DependencyRegistry.getInstance().rest().sendHttpRequest(sc);
	}

    /**
     * Instance fields are initialized in the constructor before any lifecycle method runs, so this
     * exists before makeRequest is first called even though it is declared after it.
     */
    XStream xstream = new XStream(new DomDriver());
     
	/**
	 * paymentInfo "2" always asks for a price, "1" only when istRechnungsfahrt is true, and "3"
	 * only when the job data has invoice and free4 both "0". Otherwise a predefined price is
	 * parsed and stored, or 0 is used if it is missing or unparsable. For example, "12.5" finishes
	 * the job with 12.5.
	 */
	public void endTriggered(final TaxiDriverResponse.Job j, final String predefinedPrice) {
		String paymentInfo=config.getPaymentInfo();
		
		boolean showPriceField=false;
		
		if(paymentInfo!=null && paymentInfo.equals("2")) { // immer zeigen
			 showPriceField=true;
		}
		else if(paymentInfo!=null && paymentInfo.equals("1")) { // bei Rechnungsfahrt zeigen
			if(j!=null && istRechnungsfahrt(j.token)) {
				 showPriceField=true;
			}
		}
		else if(paymentInfo!=null && paymentInfo.equals("3")) { // bei invoice 0 und free4 0 zeigen
			TaxiDriverResponse.JobData jobdata=null;
			if(DependencyRegistry.getInstance() !=null && DependencyRegistry.getInstance().jobs() !=null && j!=null && j.token!=null) {
				jobdata= DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(j.token);
			}
			if(jobdata!=null && jobdata.invoice!=null && jobdata.invoice.equals("0")
					&& jobdata.free4!=null && jobdata.free4.equals("0")) {
				showPriceField=true;
			}
		}
		
		if(!showPriceField) {
			if(predefinedPrice!=null) {
				try {
					// j must be non-null on this path, because its token is read without a check.
					TaxiDriverResponse.JobData jd= DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(j.token);
					String ps=predefinedPrice;
					float pr=Float.parseFloat(ps);
					if(jd!=null)
						jd.price=""+pr;
					
					handleJobFinished(j,pr);
					return;
				}
				catch(Exception e) {
					handleJobFinished(j,0.0f);
					return;
				}
			}
			else {
				handleJobFinished(j,0.0f);
				return;
			}
		}

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        TextEditImpl input = new TextEditImpl(this);
        input.setSingleLine();
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
       
        input.setGravity(Gravity.CENTER);
        input.setWidth(100);
        
        input.setFocusableInTouchMode(true);
        input.setFocusable(true);
        
		input.requestFocus();
        
        input.setTextColor(getResources().getColor(R.color.white));
        input.setBackgroundColor(Color.TRANSPARENT);
        
        if(predefinedPrice!=null) {
        	input.setText(predefinedPrice);
        }
        
      	// On Enter, commas become dots, so "12,50" parses as 12.5. Values not strictly between 3
      	// and 50 open openPriceWarning instead of finishing the job. For example, 2.5 or 50 warns,
      	// while 12.5 finishes and closes the price dialog.
      	View.OnKeyListener okl=new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    	String val=input.getText().toString();
        				val=val.trim();
        				val=val.replace(',','.');
        				
        				try {
        					float value=Float.parseFloat(val);

        					InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        					lManager.hideSoftInputFromWindow(input.getWindowToken(),0);
         
        					InputMethodManager lManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        					lManager1.hideSoftInputFromWindow(input.getWindowToken(),0);
 
        					TaxiDriverResponse.JobData jd=DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(j.token);
        					if(jd!=null)
        						jd.price=""+value;
        					if(!(value>3 && value<50)) {
        						openPriceWarning(j,val,value);
        					}
        					else {
        						// Auftrag abschließen
	        					handleJobFinished(j,value);

	        					if(dialogMisuse!=null) {
		    			        	try  {
		    			        	    dialogMisuse.dismiss();
		    			        	} catch(Exception e) {
		    			        		Timber.d("smalldet dismiss Exception");
		    			        	}
		                			dialogMisuse=null;
		    			        }
        					}
        				}
        				catch(Exception e) {
        					// Info einblenden // Keyboard ausblenden
        					showUncompletePrice();
        					
        					InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        					lManager.hideSoftInputFromWindow(input.getWindowToken(),0);
         
        					InputMethodManager lManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        					lManager1.hideSoftInputFromWindow(input.getWindowToken(),0);
        					// Returning false leaves the Enter key unhandled after an unparsable
        					// value.
        					return false;
        				}
                        return true;
                    }
                }

                return false;
            }
        };
        input.setOnKeyListener(okl);
        
        // The title depends on istRechnungsfahrt: Title_Rechnungsfahrt when it is true,
        // Title_Price otherwise.
        if(j!=null && istRechnungsfahrt(j.token)) {
	        alertbox.setTitle(R.string.Title_Rechnungsfahrt);
        }
        else {
	        alertbox.setTitle(R.string.Title_Price);
        }
        alertbox.setMessage(R.string.Message_Price);

        alertbox.setView(input);

        // Unlike the Enter key, the Send button finishes the job with any parsable value; it has
        // no range check.
        alertbox.setPositiveButton(R.string.Button_Send,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
            	String val=input.getText().toString();
				val=val.trim();
				val=val.replace(',','.');
				
				try {
					float value=Float.parseFloat(val);

					InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					lManager.hideSoftInputFromWindow(input.getWindowToken(),0);
 
					InputMethodManager lManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					lManager1.hideSoftInputFromWindow(input.getWindowToken(),0);
 
					// Auftrag abschließen
					handleJobFinished(j,value);

					if(dialogMisuse!=null) {
		        	try  {
		        	    dialogMisuse.dismiss();
		        	}
		        	catch(Exception e) {
		        		Timber.d("smalldet dismiss Exception");
		        	}
        			dialogMisuse=null;
				}
				}
				catch(Exception e) {
					// Info einblenden // Keyboard ausblenden
					showUncompletePrice();
					
					InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					lManager.hideSoftInputFromWindow(input.getWindowToken(),0);
 
					InputMethodManager lManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					lManager1.hideSoftInputFromWindow(input.getWindowToken(),0);
				}
            }
        });

        // The skip button exists only when istRechnungsfahrt is true, and it finishes the job with
        // price 0.
        if(j!=null && istRechnungsfahrt(j.token)) {
	        alertbox.setNegativeButton(R.string.Button_Skip,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int whichButton) {
					InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					lManager.hideSoftInputFromWindow(input.getWindowToken(),0);
 
					InputMethodManager lManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					lManager1.hideSoftInputFromWindow(input.getWindowToken(),0);
 
					// Auftrag abschließen
					handleJobFinished(j,0f);

                    dialog.cancel();
	            }
	        });
        }
		
		// Stored in dialogMisuse so the Enter key path and the price warning can dismiss it later.
		dialogMisuse=alertbox.create();
        dialogMisuse.show();
        GraphicTools.setButtonSize(this,dialogMisuse.getButton(AlertDialog.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this,dialogMisuse.getButton(AlertDialog.BUTTON_POSITIVE));

        // Keyboard einschalten
		InputMethodManager lManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		lManager2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		lManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Not cancelable, so it goes away only through OK; the null listener just closes it.
	 */
	public void showUncompletePrice() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_Info).setMessage(R.string.Message_WrongPrice).setCancelable(false).setPositiveButton(R.string.Button_OK, null).show();

        GraphicTools.setButtonSize(this,dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

    /**
     * The message embeds the price exactly as typed. "Yes" closes the price dialog, stores f as
     * the job's price and finishes the job. "No" closes only the warning, so the price dialog
     * stays open for a correction.
     */
    public void openPriceWarning(final TaxiDriverResponse.Job j,String price,final float f) {

    	final TaxiDriverResponse.JobData jobdata= DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(j.token);
    	
		String s="";
		s+=""+price;

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		String ms=getResources().getString(R.string.Message_PriceHigh1)+" "+s+" "+getResources().getString(R.string.Message_PriceHigh2);
        alertbox.setTitle(getResources().getString(R.string.Title_UnusualPrice));
        alertbox.setMessage(ms);

        alertbox.setPositiveButton(R.string.Button_PriceYes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
    			if(dialogMisuse!=null) {
			        try  {
			            dialogMisuse.dismiss();
			        } catch(Exception e) {
		        		Timber.d("inq dialogmisuse Exception");
			        }
	    			dialogMisuse=null;
    			}
            
		    	if(jobdata!=null) {
		    		jobdata.price=""+f;
	    		}
	    	
		    	// Auftrag abschließen
    			handleJobFinished(j,f);
    		
    			dialog.cancel();
            }
        });

        alertbox.setNegativeButton(R.string.ButtonPrice_No,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
			        try  {
		        	    dialog.dismiss();
			        } catch(Exception e) {
		        		Timber.d("inq openpriceneg Exception");
		        	}
	            }
	        });

		AlertDialog dialog = alertbox.show();
		
        GraphicTools.setButtonSize(this,dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this,dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * True only when the job's additional data has invoice equal to "1". A missing record or a
     * null field gives false.
     */
    public boolean istRechnungsfahrt(String jobtoken) {
    	TaxiDriverResponse.JobData jobdata=findAdditionalDataForJob(jobtoken);
    	if(jobdata!=null) {
	    	if(jobdata.invoice!=null) {
	    		if(jobdata.invoice.equals("1")) {
					return true;
	    		}
	    	}
    	}
    	
    	return false;
    }

	/**
	 * Finishing is handled entirely by the shared rest client, which gets the job and the chosen
	 * price.
	 */
	public void handleJobFinished(TaxiDriverResponse.Job j,float price) {
		DependencyRegistry.getInstance().rest().doIssueFinished(j,price);
	}
}
