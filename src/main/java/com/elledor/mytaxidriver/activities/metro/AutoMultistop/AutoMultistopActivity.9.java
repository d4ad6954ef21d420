package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.uielements.MultiStopTabbar;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import java.util.ArrayList;

import timber.log.Timber;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver {
    MultiStopTabbar multitabbar = null;
    public TaxiDriverResponse.Job displayedJob = null;
    IAutoMultistopPresenter presenter = null;

    public boolean areSameAddresses( int first, int second)
    {
        ArrayList<TaxiDriverResponse.StopData> stoplist = presenter.getStoplistForToken(displayedJob);
        if(stoplist.size()<=first || stoplist.size()<=second) return false;
        TaxiDriverResponse.StopData firstStop = stoplist.get(first);
        TaxiDriverResponse.StopData secondStop = stoplist.get(second);
        if(firstStop == null || secondStop == null || firstStop.stoptoken == null || secondStop.stoptoken == null) return false;
        boolean result = firstStop.stoptoken.equals(secondStop.stoptoken);
        return  result;
    }

    public void changeScreen(int status){
        boolean flipHalfAndFull=false;
        ArrayList<TaxiDriverResponse.StopData> stoplist = presenter.getStoplistForToken(displayedJob);
            // status 0 or 3 shows only the first stop
        if(status==0)
        {   prepareFirstView(stoplist.get(0),flipHalfAndFull);
            hideSecondView();
        }
        else
        if(status==3)
        {   prepareFirstView(stoplist.get(0),flipHalfAndFull);
            hideSecondView();
        }
        else if(status==1)
        {}
        else
        if(status >=3){
            // for all others status higher that 3
            if(status >=100) status -=100 ;
            if( (status-3)%2 == 1) {
                // cases where two MultistopView has to displayed
                // 4 -> stoplist[0,1]
                // 6 -> stoplist[1,2]
                // 8 -> stoplist[2,3]
                // indices to stoplist are status/2 -2 and status/2 -1
                int idxFirst = status/2 -2 ;
                int idxSecond = status/2 -1;
                if(!areSameAddresses(idxFirst,idxSecond)) {
                    prepareFirstView(stoplist.get(idxFirst),true);
                    prepareSecondView(stoplist.get(idxSecond));
                }
                else
                {
                    prepareFirstView(stoplist.get(idxSecond),false);
                    hideSecondView();
                }
            }
            else{
                // odd status number
                // index to stoplist is status /2 -1
                int index = status /2 -1;
                if(stoplist.size()>index)
                    prepareFirstView(stoplist.get(index),false);
                hideSecondView();
            }
        }
    }

    public void reactivateOldButton() {
        if(multitabbar!=null){
            multitabbar.enableBigButton();
        }
    }

    public boolean isLargeScreen() {
        if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }else if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {return false; }
        return  (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    @Override
    public void showRoVoiceButton( String driverid)
    {
    }


    public boolean moreFlag ;

    @Override
    public void changeMoreButton(int y) {
        if( y >50){
            moreFlag = true;
        }
        else
        {
            moreFlag = false;
        }
    }

    class MyDismissAnrufenClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            try {
                dialog.dismiss();
            }
            catch(Exception e) {
                Timber.d("smalldet dismiss Exception");

            }
        }
    }

    class MyAnrufenClickListener implements DialogInterface.OnClickListener {
        private String phoneNumber;

        MyAnrufenClickListener( String phone) {
            this.phoneNumber = phone;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
            intent.putExtra("phone",this.phoneNumber);
            AutoMultistopActivity.this.getContext().sendBroadcast(intent);

            try {

                dialog.dismiss();
            }
            catch(Exception ex) {
                Timber.d("smalldet dismiss Exception");
            }

        }
    }

    class SignatureStatus{
        public int status;
        public String webContentUrl;
        public String token;
        public TaxiDriverResponse.Job displayedJob;
        public SignatureStatus( int status, String webContentUrl, String token, TaxiDriverResponse.Job displayedJob){
            this.status = status;
            this.webContentUrl = webContentUrl;
            this.token = token;
            this.displayedJob = displayedJob;
        }
    }
    
    
}
