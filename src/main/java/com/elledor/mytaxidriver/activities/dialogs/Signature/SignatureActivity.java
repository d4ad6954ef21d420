/*
 * Captures a handwritten signature and a typed name, then uploads them through the model layer.
 * onCreate reads the token, name and upload-mode extras, reveals the signature fields, wires the
 * buttons and pre-fills the name. The accept button must be held for one second: pressing it posts
 * a delayed runnable and releasing it cancels that runnable, with a prompt if the release came too
 * early. When the runnable fires, the drawn view is turned into a bitmap for the presenter and the
 * name is uploaded either as an image file or as a signature. A successful upload finishes with
 * RESULT_OK; the hardware back key is ignored.
 */
package com.elledor.mytaxidriver.activities.dialogs.Signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.uielements.SignatureView;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.tests.mocks.IModelLayer;
import com.toastfix.toastcompatwrapper.ToastHandler;

import timber.log.Timber;

public class SignatureActivity extends Activity {

    /**
     * Taken from the dependency registry in onCreate; saveSignature hands it the captured bitmap.
     */
    ISignaturePresenter presenter = null;
    SignatureView signatureView1 = null;
    /**
     * Shared by the long-press timer and the layout retry in showSignatureFields; because it is
     * created when the activity is constructed, its posts run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Passed unchanged to the upload calls; becomes null if the extras exist but hold no "token".
     */
    protected String token = "";
    /**
     * Only used to pre-fill the name field; null and empty both leave it blank.
     */
    protected String names = "";
    /**
     * Selects uploadImageFile when true and uploadSignature otherwise.
     */
    protected boolean useUploadImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        presenter = DependencyRegistry.getInstance().getSignaturePresenter();

        //Check if params are provided to existing activity
        if(getIntent() != null){
            if(getIntent().getExtras() != null) {
                token = getIntent().getExtras().getString("token");
                names = getIntent().getExtras().getString("name");
                // Defaults to false when the extra is absent, which selects the signature upload.
                useUploadImage = getIntent().getExtras().getBoolean("uploadwithimage", false);
            }
        }

        showSignatureFields();

        prepareSigButtons();

        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            if (names!=null && names.length()>0) {
            	etPersonName.setText(names);
            } else {
            	etPersonName.setText("");
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key blocks the default finish, so the screen closes only through its
        // own back button or a successful upload.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true; //True = disable that back function
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Set by the delayed accept action and read on ACTION_UP to decide whether the press was too
     * short.
     */
    private boolean isLongPress = false;

    public void prepareSigButtons() {
        signatureView1 = (SignatureView)findViewById(R.id.signatureView1);

        Button btnBack = (Button)findViewById(R.id.btnSigBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deadman reset is broadcast before finishing, so leaving the screen also
                    // counts as activity.
                    Intent deadManReset = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
                    sendBroadcast(deadManReset); // reset deadman switch
                    finish();
                }
            });
        }

        Button btnAccept = (Button)findViewById(R.id.btnSigAccept);
        if (btnAccept != null) {

            // Runs only if the accept button is still held 1000 ms after ACTION_DOWN.
            final Runnable delayedAction = () -> {
                // time has elapsed
                isLongPress = true;
                // execute the action
                Intent deadManReset = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
                sendBroadcast(deadManReset); // reset deadman switch

                // Signature code here:
                TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
                // Appending "" turns the field's text into a String; the field is cleared only
                // afterwards, inside sendSignature.
                sendSignature(etPersonName.getText() + "");


            };

            btnAccept.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Cleared on each new press so that an earlier long press does not count
                        // for this one.
                        isLongPress = false;
                        // time delay
                        handler.postDelayed(delayedAction, 1000); // elapse time

                        break;

                    case MotionEvent.ACTION_UP:

                        // Example: releasing after 400 ms removes the pending runnable,
                        // isLongPress stays false and the prompt appears; releasing after 1200 ms
                        // finds the runnable already run, isLongPress true and no prompt.
                        handler.removeCallbacks(delayedAction); //Remove delayed action on button release

                        if (!isLongPress) {
                            //Showing an alert requiring an acknowledgement
                            new AlertDialog.Builder(this)
                                    .setTitle("")
                                    .setMessage(R.string.longBtnPressPlease)
                                    .setPositiveButton(getString(R.string.sendChatAllRight),(di, i) -> {
                                        // Acknowledging the prompt also resets the deadman switch.
                                        Intent deadManReset = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
                                        sendBroadcast(deadManReset); // reset deadman switch
                                        di.dismiss();
                                    })
                                    .show();
                        }
                        break;

                }
                // Every touch event is consumed, so the accept button never receives ordinary
                // click handling.
                return true;

            });
        }
    }

    /**
     * Reveals the signature widgets and sizes the signature canvas to the background image.
     */
    public void showSignatureFields() {


        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        if (imgBack != null) {
            int w = imgBack.getWidth();
            int h = imgBack.getHeight();
            Timber.d(w + " " + h);
            // A zero width or height means imgBack has not been laid out yet; a retry is posted
            // every second until both are non-zero, while the rest of this pass still runs, so the
            // canvas is first sized with zeros and resized once real sizes arrive.
            if (w==0 || h==0) {
                // try again
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSignatureFields();
                    }

                }, 1000);

            }
        }

        signatureView1 = (SignatureView)findViewById(R.id.signatureView1);
        if (signatureView1 != null) {
            signatureView1.setVisibility(View.VISIBLE);
            // The drawing area takes the background image's current pixel size.
            signatureView1.resetSize(imgBack.getWidth(), imgBack.getHeight());
        }

        View outerView1 = (View)findViewById(R.id.outerView1);
        if (outerView1 != null) {
            outerView1.setVisibility(View.VISIBLE);
        }

        LinearLayout llSignatureButtons = (LinearLayout)findViewById(R.id.llSignatureButtons);
        if (llSignatureButtons != null) {
            llSignatureButtons.setVisibility(View.VISIBLE);
        }

        TextView txtSig = (TextView)findViewById(R.id.txtSig);
        if (txtSig!=null) {
            txtSig.setVisibility(View.VISIBLE);
            // Bringing the label to the front keeps it above the signature view after that view is
            // made visible.
            txtSig.getParent().bringChildToFront(txtSig); // keep on top of either imageview or signatureview
        }

        RelativeLayout autoredDummyDriverTab2 = (RelativeLayout)findViewById(R.id.autoredDummyDriverTab2);
        if (autoredDummyDriverTab2!=null) {
            // INVISIBLE keeps this view's space in the layout while hiding it.
            autoredDummyDriverTab2.setVisibility(View.INVISIBLE);
        }

        TextEditImpl etPersonName = (TextEditImpl)findViewById(R.id.etPersonName);
        if (etPersonName!=null) {
            etPersonName.setVisibility(View.VISIBLE);
            // Brought to the front so the signature view does not cover the name field.
            etPersonName.getParent().bringChildToFront(etPersonName);
        }

        ScrollView scrollautoredDetail = (ScrollView)findViewById(R.id.scrollautoredDetail);
        if (scrollautoredDetail!=null) {
            scrollautoredDetail.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Clears the name field, saves the drawn bitmap through the presenter, then uploads
     * replaceText with the token; the branch is chosen by useUploadImage.
     */
    public void sendSignature(String replaceText) {

        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            // The caller has already read the name, so clearing it here does not affect the text
            // being sent.
            etPersonName.setText("");
        }
        saveSignature();

        IModelLayer layer = DependencyRegistry.getInstance().modelLayer();

        if(useUploadImage){

            // Image-file upload: on success a toast is posted to the UI thread, then setResult and
            // finish are called directly from the callback.
            layer.uploadImageFile(token, replaceText, new NetworkLayer.IUploadCallback() {
                @Override
                public void handleSuccessfulUpload() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Show message to user that everything went fine with upload
                            ToastHandler.getToastInstance(SignatureActivity.this, getString(R.string.uploaded), Toast.LENGTH_SHORT).show();

                        }
                    });

                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }

                @Override
                public void handleFailedUpload() {
                    //runs on different thread than main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Show message to user that something went wrong with the upload
                            ToastHandler.getToastInstance(SignatureActivity.this,getString(R.string.uploadFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }else {
            // Signature upload: success finishes the screen with RESULT_OK and shows no toast.
            layer.uploadSignature(token, replaceText, new NetworkLayer.IUploadCallback() {
                @Override
                public void handleSuccessfulUpload() {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }

                // A failed upload only shows a toast and leaves the screen open, so the driver can
                // press accept again.
                @Override
                public void handleFailedUpload() {
                    //runs on different thread than main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Show message to user that something went wrong with the upload
                            ToastHandler.getToastInstance(SignatureActivity.this,getString(R.string.uploadFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }



    /**
     * Turns the signature view's drawing cache on, builds a bitmap from it, turns the cache off
     * again and passes the bitmap to the presenter.
     */
    public void saveSignature() {
        // save signature to bitmap image

        View signView = findViewById(R.id.signatureView1);
        // If the view is missing nothing is saved, and the upload in sendSignature still goes
        // ahead.
        if (signView != null) {

            signView.setDrawingCacheEnabled(true);
            signView.buildDrawingCache(true);
            Bitmap bitmap = Bitmap.createBitmap(signView.getDrawingCache());
            signView.setDrawingCacheEnabled(false);

            presenter.saveImage(bitmap);
        }
    }


}
