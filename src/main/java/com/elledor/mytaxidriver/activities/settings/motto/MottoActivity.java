/*
 * Lets the driver edit a motto and take a profile photo, and shows the current name, motto and
 * stored photo. setup wires the text field's Enter key and the two buttons, and afterResume
 * reloads the photo from a private file and the name and motto from the user store. Pressing Enter
 * hides the field and keyboard and calls saveMotto one second later; a camera result is cropped to
 * a 60x60 JPEG, kept as Base64 and as a file, and then triggers saveMotto after half a second.
 * saveMotto stores the motto in the user store and preferences and passes the Base64 photo and
 * device ID to the rest dependency. A receiver registered in setup on the application context
 * hides the field on a back-key broadcast and is unregistered in afterDestroy.
 */
package com.elledor.mytaxidriver.activities.settings.motto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class MottoActivity extends FullActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult checks to recognise the camera result; results with any
	 * other code are ignored there.
	 */
	private static final int CAMERA_PIC_REQUEST = 1500;

	/**
	 * Created with the constructing thread's looper and used to run showTextField and saveMotto
	 * after fixed delays.
	 */
	public final Handler handler = new android.os.Handler();

	@Override
	public void setup() {
        setContentView(R.layout.motto);

        mScreenNumber = 8;
        mLayoutIdentifier = R.id.relativeMotto;

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextEditImpl etMotto = (TextEditImpl) findViewById(R.id.Motto_etMotto);
        if (etMotto != null) {
            etMotto.setOnKeyListener((view, keyCode, event) -> {
                // Only the key-down of Enter is handled and consumed by returning true; any other
                // key returns false and edits the field normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    hideMottoTextField();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // The field is only made invisible, not cleared, so saveMotto can still read
                    // the typed text one second later.
                    handler.postDelayed(this::saveMotto, 1000);
                    return true;
                }
                return false;
            });

            UserStore userStore = DependencyRegistry.getInstance().user().getUserStore();
            // Pre-fills the field only when user data exists and the motto is non-empty; otherwise
            // the layout's text stays.
            if (userStore != null && userStore.userData != null) {
                String motto = userStore.userData.motto;

                if ((motto != null) && (motto.length() > 0))
                    etMotto.setText(motto);
            }
        }

		Button btnFoto = (Button) findViewById(R.id.Motto_btnFoto);
		if (btnFoto != null) {
			btnFoto.setOnClickListener(this);
		}

		Button btnMotto = (Button) findViewById(R.id.Motto_btnMotto);
		if (btnMotto != null) {
			btnMotto.setOnClickListener(this);
		}

        IntentFilter filter = new IntentFilter("com.elledor.mytaxidriver.intent.action.BACKKEYINEDIT");
        ContextCompat.registerReceiver(getApplicationContext(), this.mBackReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	@Override
	public void afterResume() {

		getRouter().addScreenToHistory(8);

		SystemTools.updateScreenOrientationForActivity(this);

		ImageView imgFoto = (ImageView) findViewById(R.id.Motto_imgFoto);
		try {
			// Reads the file written by onActivityResult; when no photo exists yet, the exception
			// is only logged and the image view keeps its layout content.
			FileInputStream fis = openFileInput(UserImpl.meinFotoFileName);
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			imgFoto.setImageBitmap(bmp);
		}
		catch( FileNotFoundException ex ) {
			ex.printStackTrace();
		}

		TextView Motto_lblName = (TextView) findViewById(R.id.Motto_lblName);
		TextView Motto_lblMotto = (TextView) findViewById(R.id.Motto_lblMotto);

		UserStore userdata = DependencyRegistry.getInstance().user().getUserStore();

		if( userdata.userData != null ) {
            UserStore.UserData userData = DependencyRegistry.getInstance().user().getUserStore().userData;
            // A non-empty company wins; otherwise forename and lastname are joined with a space
            // only when both are non-empty, else the label is left unchanged.
            if (userData.company != null && userData.company.length() > 0) {
                Motto_lblName.setText(userData.company);
            } else if ((userData.forename != null) && (userData.forename.length() > 0) && (userData.lastname != null) && (userData.lastname.length() > 0)) {
                Motto_lblName.setText(userData.forename + " " + userData.lastname);
            }

            if (userData.motto != null && userData.motto.length() > 0) {
                Motto_lblMotto.setText(userData.motto);
            }
        }

	}

	@Override
	public void afterDestroy() {
        if (mBackReceiver != null) {
            getApplicationContext().unregisterReceiver(mBackReceiver);
        }
	}

	private final BroadcastReceiver mBackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyMottoEditText etMotto = (MyMottoEditText) findViewById(R.id.Motto_etMotto);
			if (etMotto != null) {
				// Only hides the field; nothing is saved here, since saveMotto is not called.
				etMotto.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onClick(View src) {
		int id = src.getId();

		// Every click on either button first sends the dead-man reset broadcast, as the Enter
		// handler does.
		sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

		if (id == R.id.Motto_btnFoto) {
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
		} else if (id == R.id.Motto_btnMotto) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the keyboard open first; showTextField then shows and focuses the field 500
			// ms later.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			Runnable r = this::showTextField;
			handler.postDelayed(r, 500);
		}
	}

	public void hideMottoTextField() {
		TextEditImpl etMotto = (TextEditImpl) findViewById(R.id.Motto_etMotto);
		etMotto.setVisibility(View.INVISIBLE);
	}

	public void saveMotto() {
		TextEditImpl etMotto = (TextEditImpl) findViewById(R.id.Motto_etMotto);
		if (etMotto != null) {

			String s = etMotto.getText().toString();
			// Writes the text into the in-memory user data before doStoreUserData persists it; an
			// empty string is stored too.
			DependencyRegistry.getInstance().user().getUserStore().userData.motto = s;
			DependencyRegistry.getInstance().user().doStoreUserData();
			// Special motto values reset the stored profile
			if (s.equals("diagnosemodus83")) {
				DependencyRegistry.getInstance().user().DeleteProfile();
			} else if (s.equals("diagnosemodusprod")) {
				DependencyRegistry.getInstance().user().DeleteProfile();
			}

            // Runs for every value, including the two that deleted the profile above.
            DependencyRegistry.getInstance().prefs().setString("motto", s);

			TextView Motto_lblMotto = (TextView) findViewById(R.id.Motto_lblMotto);
			if (Motto_lblMotto != null) {
				Motto_lblMotto.setText(s);
			}

			// Sends the static Base64 photo, which onActivityResult sets before it schedules this
			// method, together with the device ID; the motto text is not an argument of this call.
			DependencyRegistry.getInstance().rest().doIssueMottoAndFoto(UserImpl.b64MeinFoto,
					getVars().getDeviceID());
		}
	}

	public void showTextField() {
		TextEditImpl etMotto = (TextEditImpl) findViewById(R.id.Motto_etMotto);
		etMotto.setVisibility(View.VISIBLE);
		etMotto.requestFocus();
	}

	// --------------------------------------------------------------------

	
	protected Bitmap cropAndResizeThumb( Bitmap mSource) {
		
		int sourceWidth = mSource.getWidth();
		int sourceHeight = mSource.getHeight();
		
		Bitmap scaledBitmap = null;
		
		// Crops a centred square with the shorter side as its edge, then scales it to 60x60
		// without filtering; a square source is only scaled.
		if (sourceHeight == sourceWidth) {
			// Square
			scaledBitmap = Bitmap.createScaledBitmap(mSource, 60, 60,
					false);
		} else if (sourceHeight > sourceWidth) {
			// Portrait
			Bitmap cropThis = Bitmap.createBitmap(mSource, 0,
					sourceHeight / 2 - sourceWidth / 2,
					sourceWidth, sourceWidth);
			// Example: a 120x160 portrait gives a crop starting at y = 80 - 60 = 20, sized
			// 120x120, then halved to 60x60.
			scaledBitmap = Bitmap.createScaledBitmap(cropThis, 60,
					60, false);
		} else {
			// Landscape
			Bitmap cropThis = Bitmap.createBitmap(mSource,
					sourceWidth / 2 - sourceHeight / 2, 0,
					sourceHeight, sourceHeight);
			// Example: a 200x100 landscape gives a crop starting at x = 100 - 50 = 50, sized
			// 100x100, then scaled to 60x60.
			scaledBitmap = Bitmap.createScaledBitmap(cropThis, 60,
					60, false);

		}

		return scaledBitmap;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_PIC_REQUEST) {
			// Returns without any change when the intent or its extras are missing.
			if (data == null) {
				return;
			} else
			if (data.getExtras() == null) {
				return;
			}

			// ACTION_IMAGE_CAPTURE without an output location returns a small bitmap in the data
			// extra, which is what is used here.
			Bitmap photo = (Bitmap) data.getExtras().get("data");

			ImageView imgFoto = (ImageView) findViewById(R.id.Motto_imgFoto);
			if ((photo != null) && (imgFoto != null)) {

				photo = cropAndResizeThumb( photo);
				final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				// The same quality-100 JPEG bytes of the 60x60 thumbnail feed both the Base64
				// string and the private file.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bStream);

				final byte[] fotoBA = bStream.toByteArray();
				
				String tmp = new String(Base64.encodeBase64(fotoBA));
				DependencyRegistry.getInstance().user().saveMeinFoto( tmp );
				
				DataOutputStream mDataOutputStream;
				try {
					// Mode 0 is Context.MODE_PRIVATE, so each new photo replaces the file that
					// afterResume reads back.
					mDataOutputStream = new DataOutputStream(
						openFileOutput( UserImpl.meinFotoFileName,0) );

					try {
						mDataOutputStream.write(fotoBA);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mDataOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}


				// Set before the delayed saveMotto runs, because that method reads this field to
				// send the photo.
				UserImpl.b64MeinFoto = tmp;

				imgFoto.setImageBitmap(photo);
				
				Runnable r = this::saveMotto;
				// Half a second later saveMotto stores and sends the field's current text together
				// with the new photo, so taking a photo also saves the motto again.
				handler.postDelayed(r, 500);
			}
		}
	}

}
