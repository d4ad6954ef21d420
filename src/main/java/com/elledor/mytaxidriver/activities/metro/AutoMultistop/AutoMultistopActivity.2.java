package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.ShowStopsActivity;
import com.elledor.mytaxidriver.activities.uielements.MultiStopTabbar;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver {

    private LayoutInflater mInflater = null;

    MultiStopTabbar multitabbar = null;

    private PermissionsRepository permissionsRepository;


    public TaxiDriverResponse.Job displayedJob = null;

    IAutoMultistopPresenter presenter = null;  //The class that implements the BusinessLogic Layer in MVP style


    @Override
    public void setup() {
        mScreenNumber = 44;

        if(config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.autodetailjob2);

        //Change Orientation from Preference-Settings
        SystemTools.updateScreenOrientationForActivity(this);

		//Saver Flag setzen !!
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        permissionsRepository = new PermissionsRepository(
                DependencyRegistry.getInstance().activity()
        );

        presenter = DependencyRegistry.getInstance().getAutoMultistopPresenter();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
        IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.JOBDELETED");
    	getApplicationContext().registerReceiver(mDeleteJobReceiver, intentFilter);
    	intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.JOBUPDATE");
    	getApplicationContext().registerReceiver(mUpdateJobReceiver, intentFilter);
    	intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.APPROACH_SUCCESS_MULTISTOP");
        getApplicationContext().registerReceiver(mApproachSuccessReceiver, intentFilter);
    	intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BINDA_SUCCESS_MULTISTOP");
        getApplicationContext().registerReceiver(mBindaSuccessReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOW_WEB_VIEW");
        getApplicationContext().registerReceiver(showWebViewReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BEGIN_SUCCESS_MULTISTOP");
        getApplicationContext().registerReceiver(mBeginSuccessReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END_SUCCESS_MULTISTOP");
        getApplicationContext().registerReceiver(mEndSuccessReceiver, intentFilter);
		intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END_SUCCESS");
        getApplicationContext().registerReceiver(mEndSuccessReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SCROLLDOWN");
        getApplicationContext().registerReceiver(scrollReceiver, intentFilter);
        //failures
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.APPROACH_FAILURE_MULTISTOP");
        getApplicationContext().registerReceiver(mStartFailureReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BINDA_FAILURE_MULTISTOP");
        getApplicationContext().registerReceiver(mBindaFailureReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BEGIN_FAILURE_MULTISTOP");
        getApplicationContext().registerReceiver(mBeginFailureReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END_FAILURE_MULTISTOP");
        getApplicationContext().registerReceiver(mEndFailureReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWROMICRO");
    	getApplicationContext().registerReceiver(mRoVoiceReceiver, intentFilter);

		//UI-Trigger
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.APPROACH");
        getApplicationContext().registerReceiver(mTriggerApproachReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.IAMTHERE");
        getApplicationContext().registerReceiver(mTriggerIAmThereReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BEGIN");
        getApplicationContext().registerReceiver(mTriggerBeginReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END");
        getApplicationContext().registerReceiver(mTriggerEndReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.UPDATELOC");
        getApplicationContext().registerReceiver(mUpdateLocReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.NEWSTOPS");
        getApplicationContext().registerReceiver(mNewStopsReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.approach");
        getApplicationContext().registerReceiver(hintApproachReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.iamthere");
        getApplicationContext().registerReceiver(hintIAmThereReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.begin");
        getApplicationContext().registerReceiver(hintBeginReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.end");
        getApplicationContext().registerReceiver(hintEndReceiver, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.chat");
        getApplicationContext().registerReceiver(hintChatReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.BROADCAST");
        getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_SUCCESS");
        getApplicationContext().registerReceiver(acceptOkReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_ERROR");
        getApplicationContext().registerReceiver(acceptErrorReceiver, intentFilter);

        //eGK Support
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_EGK_SUCCESS");
        getApplicationContext().registerReceiver(egkSuccessListener, intentFilter);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_EGK_ERROR");
        getApplicationContext().registerReceiver(egkFailureListener, intentFilter);

        intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.ENDJOBWITHSTOPS");
        getApplicationContext().registerReceiver(endJobReceiver, intentFilter);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.EMC_SUCCESS");
        getApplicationContext().registerReceiver(emcSuccessReceiver, intentFilter);

        prepareTiles();
        prepareScrollView();
        prepareSigButtons();
        prepareRoVoiceTab();
        preparePlayTab();

        // Reiterleiste für die Haltestellen
        if (multitabbar == null) {
            RelativeLayout relHaltestellen = findViewById(R.id.autoredDummyDriverTab2);
            multitabbar = new MultiStopTabbar(this, relHaltestellen, 4);
            multitabbar.buildTabbar();
        }

        //Chat-Button für den Kunden-MapTalk-Server-Chat
        final Button btnChat = findViewById(R.id.btnClientChat);
        if (btnChat != null) {
            btnChat.setVisibility(View.GONE);
            btnChat.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OpenClientChat();
                        }
                    });
                }
            });
        }

        //Anpassen des Buttontextes hochscrollen / runterscrollen
        final MyScrollView sv = findViewById(R.id.scrollDetailBottom);
        if (sv!=null) {
            sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {

                    //Scroll von 100% heißt dass ich ganz runtergescrollt bin
                    int scrollUnits = sv.getChildAt(0).getBottom()-sv.getHeight();
                    double percent = (sv.getScrollY()/((double)scrollUnits))*100.0;

                    final Button btnUp = findViewById(R.id.btnUpArrow);
                    final Button btnDown = findViewById(R.id.btnDownArrow);

                    if (btnDown==null) return;
                    if (btnUp==null) return;

                    if (percent>95) {
                        btnDown.setTextColor(getResources().getColor(R.color.darkgray));
                    } else {
                        btnDown.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (percent<5) {
                        btnUp.setTextColor(getResources().getColor(R.color.darkgray));
                    } else {
                        btnUp.setTextColor(getResources().getColor(R.color.white));
                    }

                }
            });
        }

        //Start: filled "up"
        final Button btnUp = findViewById(R.id.btnUpArrow);
        final Button btnDown = findViewById(R.id.btnDownArrow);
        if (btnUp!=null) {
            btnUp.setTextColor(getResources().getColor(R.color.darkgray));
        }

    }



	@Override
	public void handleScrollReceived(int ypos) {
	     if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
	         changeMoreButton(ypos);
	     }
	}
    
	public void showNewStops(String sOldStopList, String sNewStopList) {
        try {
            Intent intent = new Intent(this, ShowStopsActivity.class);
            intent.putExtra("token", displayedJob.token);
            intent.putExtra("oldstoplist", sOldStopList);
            intent.putExtra("newstoplist", sNewStopList);
            startActivity(intent);
        } catch(Exception e) { }
	}

    @Override
    public void afterPause() {
        if (multitabbar!=null)
            multitabbar.turnApproachGlowingOff();

        hideRoVoiceButton();
		hidePlayButton();
    }



    
    public void setStatus(int statusID) {
    	displayedJob.jobdone = String.valueOf(statusID);
        if (this.getJobs()!=null) {
            this.getJobs().saveAllStoredJobs(this.getApplicationContext(), "AutoMultistop setStatus");
        }
    }

    @Override
    public void afterResume() {

        getRouter().addScreenToHistory(44);

        //Anzeige updaten
        refreshScreen();
        bShowSignature = false;

        if (getDriver().getActiveDriver()==null &&
                getDriver().getActiveCar()==null &&
                !DriverAdministrator.bDriverDialogOpen) {
            //Erst Fahrer/Fahrzeugauswahldialog anzeigen
            getDriver().startDriverAuthentication();
        }

        //Get back to Start-Scroll-Position
        returnBottomScrollViewToStartPosition();

        //Special Hale Taxameter Support - if current Job is a new one from Hale-Taxameter, ask for new zone
        checkIfNewJobFromHaleTaxameter();

    }

    private void checkIfNewJobFromHaleTaxameter() {

        if (getVars().findHaleTokens(displayedJob.token)) return;

        String mytoken = getVars().myHaleJobToken();
        if (displayedJob.token.equals(mytoken)) {
            //Alright - new token from HaleTaxameter
            //Ask for the new Daytime-Zone
            getVars().addHaleToken(displayedJob.token);
            DependencyRegistry.getInstance().driver().showSectorDialog(this);
        }

    }

    private final BroadcastReceiver showWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() == null) return;

            String sUrl = intent.getExtras().getString("contextweburl");

            showWebViewWithUrl(sUrl);

        }
    };
    
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {

            //Signatur-Anzeige ggf. ausblenden
            hideScannedImageView();

            //Zurück zur Liste
            getRouter().switchTo(19);
        } 
    }; 

    private BroadcastReceiver mUpdateJobReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {

			runOnUiThread(
			  new Runnable() {
				
				public void run() {
					refreshScreen();
				}
			  }
			);

        } 
    }; 

    private BroadcastReceiver mTriggerApproachReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {

        	triggerApproach(intent);
            
        } 
    };

    private BroadcastReceiver mTriggerIAmThereReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {
         
        	triggerIAmThere(intent);
            
        } 
    };
    
    private BroadcastReceiver mTriggerBeginReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {
         
        	triggerBegin(intent);
            
        } 
    };

    private BroadcastReceiver mTriggerEndReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {
         
        	triggerEnd(intent);
            
        } 
    }; 


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	//Preis-Daten aktualisieren
			updatePriceIfPossible();

        }
    };
        
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }
    };

	public void updatePriceIfPossible() {

		//Flag immer im zentralen Vars-Repository prüfen!
		boolean bFlag = getVars().isShowPriceFlag();
		if (bFlag) {
			//Prüfen, ob wir überhaupt einen Preis zeigen können
			if (displayedJob!=null && displayedJob.jobdone.equals("5")) {
				TextView title = findViewById(R.id.autoredTitle);
				TextView uhrz = findViewById(R.id.autoredZeit);
				TextView datum = findViewById(R.id.autoredStrasse);
				TextView ort = findViewById(R.id.autoredOrt);
				TextView pers = findViewById(R.id.autoredPers);
				TextView entf = findViewById(R.id.autoredEntf);
				TextView info = findViewById(R.id.autoredMehr);
				ImageView img = findViewById(R.id.imgBack);
				RelativeLayout rel1 = findViewById(R.id.relInfo1);
				RelativeLayout rel2 = findViewById(R.id.relInfo2);
				if (title!=null) {

					if (getVars().getTempJobPrice()!=null) {
						title.setText("" + getVars().getTempJobPrice());
						uhrz.setTextColor(getResources().getColor(R.color.pricegrey));
						datum.setTextColor(getResources().getColor(R.color.pricegrey));
						ort.setTextColor(getResources().getColor(R.color.pricegrey));
						pers.setTextColor(getResources().getColor(R.color.pricegrey));
						if (entf != null) {
							entf.setTextColor(getResources().getColor(R.color.pricegrey));
						}
						info.setTextColor(getResources().getColor(R.color.pricegrey));
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 59);
					} else {
						uhrz.setTextColor(getResources().getColor(R.color.white));
						datum.setTextColor(getResources().getColor(R.color.white));
						ort.setTextColor(getResources().getColor(R.color.white));
						pers.setTextColor(getResources().getColor(R.color.white));
						if (entf != null) {
							entf.setTextColor(getResources().getColor(R.color.white));
						}
						info.setTextColor(getResources().getColor(R.color.white));
						img.setImageDrawable(getResources().getDrawable(R.drawable.xmetrored));
						if (rel1 != null) {
							rel1.setBackgroundResource(R.drawable.xmetrored);
						}
						if (rel2 != null) {
							rel2.setBackgroundResource(R.drawable.xmetrored);
						}

						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

						if (Utils.checkIfPreorder(displayedJob) == true) {
							String text = getString(R.string.Title_PreorderFor);
							if (displayedJob.customer != null)
								title.setText(text + " " + displayedJob.customer.name);
							else title.setText(text + " *");
						} else {
							//Kein Preorder
							String text = getString(R.string.Title_JobFor);
							if (displayedJob.customer != null)
								title.setText(text + " " + displayedJob.customer.name);
							else title.setText(text + " *");
						}
					}

				}
			} else {
				TextView title = findViewById(R.id.autoredTitle);
				if (title!=null) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				}
			}
		} else {
			TextView title = findViewById(R.id.autoredTitle);
			if (title!=null) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			}
		}

	}

	public boolean bShowSignature = false;
	private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int yPos = intent.getExtras().getInt("ypos");
			handleScrollReceived(yPos);
		}
	};





	private BroadcastReceiver hintChatReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {
         
        	runOnUiThread(
        			  new Runnable() {
        				
        				public void run() {
        					turnChatGlowingOn();
        				}
        			  }
        			);
            
        } 
    };

    private Animation chatAnimation;

	public void turnChatGlowingOn() {
		final Button btnChat = findViewById(R.id.btnClientChat);
		if (btnChat==null) return;
		chatAnimation = AnimationUtils.loadAnimation(this, R.anim.chatbuttonhint);
	    chatAnimation.setFillAfter(false);
		btnChat.startAnimation(chatAnimation);
	}



    private void handleMobilePayButton() {

        //Deadman-Reset
        Intent deadman = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
        sendBroadcast(deadman);

        if (multitabbar.isLastStation()) {           

			if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
				MainActivity main = (MainActivity)DependencyRegistry.getInstance().activity();
				main.JobForMobilePayment = displayedJob;
			}
            
            permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                @Override
                public void onPermissions(PermissionsData maptalkPermissions) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!maptalkPermissions.status_end &&
									!isFlagOverride()
									) {
                                if (getAlerts() != null)
									getAlerts().showTaxameterToast();
                            } else {
                                
                                //Zusatzdaten zur Fahrt (kann null sein)
                                TaxiDriverResponse.JobData2 add = null;
                                if (getJobs() != null)
                                	add = getJobs().findAdditionalDataForJob2(displayedJob.token);
                                
                                if (add != null) {
                                	add.free10 = "1";
                                	add.free11 = "1";
                                }

                                tabEndPressed(null);
                            }
                        }
                    });
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.Alert_Title_Info);
            alert.setMessage("Bitte drücke hier, wenn die Fahrt beendet ist.");
            alert.setButton(getResources().getString(R.string.Button_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
            GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
    }


	private BroadcastReceiver mEndSuccessReceiver;

	private BroadcastReceiver mEndFailureReceiver;
	
	private BroadcastReceiver mStartFailureReceiver;
	
	private BroadcastReceiver mBindaFailureReceiver;
	
	private BroadcastReceiver mBeginFailureReceiver;

    private BroadcastReceiver mRoVoiceReceiver;

	private BroadcastReceiver egkSuccessListener;

	private BroadcastReceiver egkFailureListener;

	private BroadcastReceiver acceptOkReceiver;
	
	private BroadcastReceiver acceptErrorReceiver;

}
