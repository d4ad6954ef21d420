/*
 * Shows a twelve-key numeric keypad in a grid where the driver types an amount for a stop, and
 * then sends it either as a taxameter value or as earnings. The "astmode" extra (0 = AST, 1 = BUS)
 * is read once in setup and then picks the screen number, the broadcast actions listened for, the
 * route store lookup and the REST call used. The typed amount lives only in the txtStopSum
 * TextView, which showSum, doBackSpace, clearSum and getSum read or rewrite. The OK button starts
 * a REST request and shows a progress bar, and the answer arrives as a broadcast. Its receiver
 * hides the progress bar and moves on: a taxameter reply sets the cab status to idle and switches
 * to screen 19, and an earnings reply opens the signature or stop screen. The receivers are
 * registered on the application context in setup and removed in afterDestroy.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.calculator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.Signature.SignatureActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.ArrayList;

import timber.log.Timber;

public class AutoASTCalcActivity extends AutoBaseActivity
{
	// eine Liste, in der die Buttons stehen
	ArrayList<String> dial = new ArrayList<>();
	GridView myGridView;
	ASTGridAdapter adapter;
	// Receivers
	private BroadcastReceiver mEarningReceived = null;
	private BroadcastReceiver mTaxameterReceived = null;
	//
	// 0 = AST, 1 = BUS
	private int astMode = 0;

	@Override
	public void setup()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Falls back to 0 when the extra is missing.
			astMode = extras.getInt("astmode", 0);
		}

		// Bildschirmnummer je nach Modus
		if (astMode == 0)
		{
			mScreenNumber = 29;
		}
		else if (astMode == 1)
		{
			mScreenNumber = 37;
		}

		// Aktuelles Layout nennen
		mLayoutIdentifier = R.id.relAutoPaystop;

		// Fullscreen, falls notwendig
		if (config.getFlagFullscreen())
		{
			// requestFeature must run before setContentView below, because Android throws once
			// content has been set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.autopaystop);

		// Orientierung zuweisen
		SystemTools.updateScreenOrientationForActivity(this);

		// Hier sind die Buttons hinterlegt
		dial.add("1");
		dial.add("2");
		dial.add("3");
		dial.add("4");
		dial.add("5");
		dial.add("6");
		dial.add("7");
		dial.add("8");
		dial.add("9");
		dial.add("0");
		dial.add(".");
		dial.add("<<");

		myGridView = findViewById(R.id.gridCalculator);

		// Erstelle den Adapter
		adapter = new ASTGridAdapter();
		// Erweitere dein myGridView mit Hilfe des Adapters
		myGridView.setAdapter(adapter);
		// A transparent selector hides the grid's own highlight, so only the button inside a cell
		// shows it was pressed.
		myGridView.setSelector(android.R.color.transparent);

		Button cancelbutton = findViewById(R.id.btnPaystopCancel);

		cancelbutton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Deadman erinnern
				sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
				clearSum();
			}
		});

		Button paystopbutton = findViewById(R.id.btnPaystopOk);
		paystopbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Deadman erinnern
				sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
				// The router's taxameter flag decides whether OK asks for the taxameter or submits
				// the amount as earnings.
				if (getRouter().getTaxameterFlag())
				{
					requestTaxameter();
				}
				else
				{
					sendEarnings();
				}
			}
		});

		// Receiver
		mTaxameterReceived = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Got Taxameter
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Weiter
						taxameterSuccess();
					}
				});
			}
		};

		mEarningReceived = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Got Earning
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Weiter
						earningSuccess();
					}
				});
			}
		};

		// BUS mode listens for the LINE variants of both actions, matching its requestLine… and
		// requestSendLinestop… REST calls.
		if (astMode == 0)
		{
			IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.COMMITEARNING");
			registerAppReceiver(mEarningReceived, intentFilter);

			IntentFilter intentFilter2 = new IntentFilter("com.elledor.taxibutton.intent.action.TAXAMETERSUCCESS");
			registerAppReceiver(mTaxameterReceived, intentFilter2);
		}
		else if (astMode == 1)
		{
			IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.COMMITLINEEARNING");
			registerAppReceiver(mEarningReceived, intentFilter);

			IntentFilter intentFilter2 = new IntentFilter("com.elledor.taxibutton.intent.action.LINETAXAMETERSUCCESS");
			registerAppReceiver(mTaxameterReceived, intentFilter2);
		}
	}

	/**
	 * Registers on the application context with RECEIVER_NOT_EXPORTED, so only this app can
	 * deliver these broadcasts. The registration outlives the activity's views until afterDestroy
	 * removes it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			ContextCompat.registerReceiver(getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	public void afterResume()
	{
		// Records the same screen number that setup assigned to mScreenNumber.
		if (astMode == 0)
		{
			getRouter().addScreenToHistory(29);
		}
		else if (astMode == 1)
		{
			getRouter().addScreenToHistory(37);
		}

		SystemTools.updateScreenOrientationForActivity(this);
		// Redraws the cells so each hint text follows the current taxameter flag.
		adapter.notifyDataSetChanged();

		TextView grossUeberschrift = findViewById(R.id.txtAuto1);
		// The header shows the stored stop name, or the TAXAMETER string when there is none.
		String tmpAstRouteStopName = getVars().getTmpAstRouteStopName();
		if (grossUeberschrift != null)
		{
			if (tmpAstRouteStopName != null)
			{
				grossUeberschrift.setText(tmpAstRouteStopName);
			}
			else
			{
				grossUeberschrift.setText(getResources().getString(R.string.TAXAMETER));
			}
		}

		// Lösche Summe
		TextView sumView = findViewById(R.id.txtStopSum);
		if (sumView != null)
		{
			// The sum is cleared on every resume, so an amount never survives a pause.
			sumView.setText("");
		}

		// Toast damit Taxameterfahrer wissen,
		// daß das Taxameter angefordert werden muß
		if (getRouter().getTaxameterFlag())
		{
			String tMsg = getString(R.string.taxameter_message);
			Toast taxToast = ToastHandler.getToastInstance(getApplicationContext(), tMsg, Toast.LENGTH_LONG);
			taxToast.setGravity(Gravity.CENTER, 0, 0);
			// getView can return null for text toasts on newer Android versions, so styling is
			// skipped and the toast is still shown.
			LinearLayout taxLayout = (LinearLayout) taxToast.getView();
			if (taxLayout != null)
			{
				TextView taxTV = (TextView) taxLayout.getChildAt(0);
				if (taxTV != null)
				{
					taxTV.setTextSize(20);
					taxTV.setTextColor(getResources().getColor(R.color.white));
					taxTV.setGravity(Gravity.CENTER);
				}
			}
			taxToast.show();
		}
	}

	@Override
	public void afterPause()
	{
		hideRoVoiceButton();
		hidePlayButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// Back always leads to screen 19, the same target as a successful taxameter request.
			getRouter().switchTo(19);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterDestroy()
	{
		// Receiver
		if (mEarningReceived != null)
		{
			// unregisterReceiver throws if the receiver was never registered, for example with an
			// unknown mode. The reference is cleared in either case.
			try
			{
				getApplicationContext().unregisterReceiver(mEarningReceived);
				mEarningReceived = null;
			}
			catch (Exception e)
			{
				mEarningReceived = null;
			}
		}
		if (mTaxameterReceived != null)
		{
			try
			{
				getApplicationContext().unregisterReceiver(mTaxameterReceived);
				mTaxameterReceived = null;
			}
			catch (Exception e)
			{
				mTaxameterReceived = null;
			}
		}
	}

	public void finishSelf(int number)
	{
		final Intent data = new Intent();
		data.putExtra("position", number);
		setResult(RESULT_OK, data);
		finish();
	}



	public void taxameterSuccess()
	{
		ProgressBar proPaystop = findViewById(R.id.proPaystop);
		proPaystop.setVisibility(View.GONE);

		ToastHandler.getToastInstance(this, getResources().getString(R.string.taxameter_sent), Toast.LENGTH_SHORT).show();

		// CabStatus = Idle
		getVars().setCabStatus("idle");
		Intent cabIntent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
		cabIntent.putExtra("cabstatus", getVars().getCabStatus());
		this.getApplicationContext().sendBroadcast(cabIntent);

		getRouter().switchTo(19);
	}

	// zeigt eine Zahl in der Summ TextView an
	// TODO gesamte Zahl auf Float checken und den Rest dann abschneiden
	public void showSum(int position)
	{
		TextView txtSum = findViewById(R.id.txtStopSum);
		if (txtSum != null)
		{
			String txtString = txtSum.getText().toString();
			String aString = dial.get(position);

			boolean takeChar = true;
			if (aString.equals("."))
			{
				if (txtString.contains("."))
				{
					takeChar = false;
				}
			}
			if (takeChar)
			{
				txtString = txtString + aString;
			}
			txtSum.setText(txtString);
		}
	}

	// implementiert hier eine Backspace Funktion
	public void doBackSpace()
	{
		TextView txtSum = findViewById(R.id.txtStopSum);
		if (txtSum != null)
		{
			String txtString = txtSum.getText().toString();
			// Text of length 1 or 0 both end up empty.
			if (txtString.length() > 1)
			{
				// Abschneiden...
				txtString = txtString.substring(0, txtString.length() - 1);
				txtSum.setText(txtString);
			}
			else if (txtString.length() <= 1)
			{
				txtSum.setText("");
			}
		}
	}

	// Gibt die aktuelle Summe als String zurück
	public String getSum()
	{
		String txtString;
		TextView txtSum = findViewById(R.id.txtStopSum);
		txtString = txtSum.getText().toString();
		float currSum = 0;
		try
		{
			currSum = Float.parseFloat(txtString);
		}
		catch (Exception e)
		{
		}
		String endSum = new String("" + currSum);
		Timber.d("getSum returns: " + endSum);
		return endSum;
	}

	/**
	 * Stores the amount on the local route and saves all routes, then sends the REST request. The
	 * reply comes back as a TAXAMETERSUCCESS broadcast, or LINETAXAMETERSUCCESS in BUS mode.
	 */
	public void requestTaxameter()
	{
		ProgressBar proPaystop = findViewById(R.id.proPaystop);
		proPaystop.setVisibility(View.VISIBLE);
		String sumString = getSum();

		String theJobId = getVars().getTmpFetchRouteNumber();

		RouteDTO routeDTO = null;
		if (astMode == 0)
		{
			routeDTO = DependencyRegistry.getInstance().stores().findRoute(theJobId);
		}
		else if (astMode == 1)
		{
			routeDTO = DependencyRegistry.getInstance().stores().findLinienfahrt(theJobId);
		}

		// If no route matches the job id, nothing is saved locally but the REST request is still
		// sent.
		if (routeDTO != null)
		{
			routeDTO.setTaxameter(sumString);
			DependencyRegistry.getInstance().stores().saveAlleRouten();
		}

		if (astMode == 0)
		{
			DependencyRegistry.getInstance().rest().requestTaxameter(theJobId, sumString);
		}
		else if (astMode == 1)
		{
			DependencyRegistry.getInstance().rest().requestLineTaxameter(theJobId, sumString);
		}
	}

	/**
	 * In AST mode with signatures enabled, the stop screen opens only after SignatureActivity
	 * returns RESULT_OK to onActivityResult under request code 120.
	 */
	public void goToStopActivity()
	{
		if (astMode == 0)
		{
			if (getVars().signatureForAstEnabled())
			{
				Intent signatureActivity = new Intent(this, SignatureActivity.class);
				signatureActivity.putExtra("token", getVars().getTmpAstRouteStopJobId());
				signatureActivity.putExtra("name", getVars().getTmpAstRouteStopSigNames());
				this.startActivityForResult(signatureActivity, 120);
			}
			else
			{
				getRouter().doStartASTStopActivity(getVars().getTmpFetchRouteNumber());
			}
		}
		else if (astMode == 1)
		{
			getRouter().doStartBUSStopActivity(getVars().getTmpFetchRouteNumber());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (astMode == 0)
		{
			// A cancelled signature leaves the driver on this keypad.
			if (requestCode == 120)
			{
				if (resultCode == RESULT_OK)
				{
					getRouter().doStartASTStopActivity(getVars().getTmpFetchRouteNumber());
				}
			}
		}
	}

	/**
	 * Success is reported through a COMMITEARNING broadcast, or COMMITLINEEARNING in BUS mode,
	 * which leads to earningSuccess.
	 */
	public void sendEarnings()
	{
		ProgressBar proPaystop = findViewById(R.id.proPaystop);
		proPaystop.setVisibility(View.VISIBLE);
		// Wir stellen den String aus den Zahlen manuell zusammen
		// damit wir sichern daß immer ein "." drin ist
		// und nicht die Spracheinstellungen daran etwas ändern
		String sumString = getSum();

		if (astMode == 0)
		{
			DependencyRegistry.getInstance().rest().requestSendEarnings(getVars().getTmpFetchRouteNumber(), sumString);
		}
		else if (astMode == 1)
		{
			DependencyRegistry.getInstance().rest().requestSendLinestopEarnings(getVars().getTmpFetchRouteNumber(), sumString);
		}
	}

	public void clearSum()
	{
		TextView txtSum = findViewById(R.id.txtStopSum);
		txtSum.setText("");
	}

	/**
	 * Runs from the earnings receiver; it hides the spinner shown by sendEarnings and continues to
	 * the signature or stop screen.
	 */
	public void earningSuccess()
	{
		ProgressBar proPaystop = findViewById(R.id.proPaystop);
		proPaystop.setVisibility(View.GONE);

		ToastHandler.getToastInstance(this, getResources().getString(R.string.earnings_sent), Toast.LENGTH_SHORT).show();

		goToStopActivity();
	}

	/**
	 * Builds the keypad cells from dial: position 11 gets a backspace handler and every other
	 * position appends its label.
	 */
	class ASTGridAdapter extends BaseAdapter
	{
		// alle Elemente
		@Override
		public int getCount()
		{
			// Must stay equal to dial.size(), since getView indexes dial by position.
			return 12;
		}

		@Override
		public Object getItem(int index)
		{
			return index;
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public View getView(final int position, View cellView, ViewGroup parent)
		{
			if (cellView == null)
			{
				LayoutInflater gridInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cellView = gridInflater.inflate(R.layout.autocalccell, null);
			}

			// Variabeln nullen
			String tmpAutoString1 = "";

			// Tastenbezeichnung
			if (position != dial.size())
			{
				tmpAutoString1 = dial.get(position);
			}

			// Text anzeigen bei aktiven Wörtern
			TextView txtAuto1 = cellView.findViewById(R.id.txtAuto1);
			TextView txtAuto2 = cellView.findViewById(R.id.txtAuto2);

			if (txtAuto1 != null)
			{
				txtAuto1.setText(tmpAutoString1);
			}

			// falls mit Taxameter gefahren wird, einen Hinweis anzeigen
			if (txtAuto2 != null)
			{
				// While the taxameter flag is set, every cell shows the enter_taxameter hint.
				if (getRouter().getTaxameterFlag())
				{
					txtAuto2.setText(getString(R.string.enter_taxameter));
				}
				else
				{
					txtAuto2.setText("");
				}
			}

			// Klick-Handler setzen: Ziffer anhängen oder Backspace
			if (position != 11)
			{
				Button theImageButton = cellView.findViewById(R.id.imgKachel1);
				if (theImageButton != null)
				{
					theImageButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View theView)
						{
							// Deadman erinnern
							sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
							showSum(position);
						}
					});
				}
			}
			else
			{
				Button theImageButton = cellView.findViewById(R.id.imgKachel1);
				if (theImageButton != null)
				{
					theImageButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View theView)
						{
							// Deadman erinnern
							sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
							doBackSpace();
						}
					});
				}
			}

			return cellView;
		}
	}

	// ENDE von AutoASTCalcActivity
}
