/*
 * Shows a dialog list of QR options and returns the chosen option's key to the calling activity.
 * onCreate reads the "qrdata" extra, builds a ChooseQROptionPresenter from the QR options held in
 * DependencyRegistry, and fills a ListView built in code through the inner ListAdapter, whose rows
 * show each option's value. A tap calls finishSelf, which sets RESULT_OK with the option key under
 * "position" and passes "qrdata" back, or sets RESULT_CANCELED for a row past the last option.
 * Touching outside the dialog also finishes it.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseQROption;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class ChooseQROptionActivity extends Activity {
	private String qrCodeData;
	private ListView listView;
	private ChooseQROptionPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside finishes the activity without setResult here, so the caller gets the
		// default RESULT_CANCELED.
		setFinishOnTouchOutside(true);
		SystemTools.updateScreenOrientationForActivity(this);
		Bundle myInputData = this.getIntent().getExtras();
		if (myInputData != null) {
			// Left null when no extras arrive; finishSelf still puts it into the result, and
			// QRActivityResultHandler treats a missing "qrdata" as an error.
			qrCodeData = myInputData.getString("qrdata");
		}
		// The presenter must exist before the adapter is built, because the inner ListAdapter
		// reads this outer field in its constructor and in getView.
		presenter = new ChooseQROptionPresenter(DependencyRegistry.getInstance().vars().getQROptions());
		createContentView();
		listView.setFastScrollEnabled(true);
		// The backing list holds the option values in presenter order, so row i corresponds to
		// presenter.getElement(i).
		ListAdapter qrListAdapter = new ListAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, presenter.getElements());
		listView.setAdapter(qrListAdapter);
		listView.setOnItemClickListener(driveritemlistener);

		// Adds a 2dp top margin; the cast holds because createContentView gave the list
		// LinearLayout.LayoutParams.
		int margins = GraphicTools.getPixelsFromDips(this, 2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		params.setMargins(0, margins, 0, 0);
	}

	/** Builds a vertical layout holding the option list. */
	public void createContentView() {
		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				linear.setOrientation(LinearLayout.VERTICAL);

		listView = new ListView(this);
		listView.setId(R.id.jobListView);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		linear.addView(listView);

		setContentView(linear);
	}


	@Override
	protected void onResume() {
		super.onResume();
		SystemTools.updateScreenOrientationForActivity(this);
	}

	/**
	 * Only the tapped row index is used; the view and id arguments are ignored.
	 */
	private final AdapterView.OnItemClickListener driveritemlistener = (arg0, arg1, position, arg3) -> finishSelf(position);

	/**
	 * For options keyed "a" and "b", tapping row 1 yields RESULT_OK with "position" set to "b", a
	 * String key rather than an index, plus the received "qrdata". Any position at or past the
	 * option count yields RESULT_CANCELED with no data.
	 */
	public void finishSelf(int position) {
		if (position<presenter.getNumberOfElements()) {
			String qrOptionKey = presenter.getElement(position).key;
			Intent data = new Intent();
			data.putExtra("position", qrOptionKey);
			data.putExtra("qrdata", qrCodeData);
			setResult(RESULT_OK, data);
			Timber.d("DebugPayment ChooseQROptionActivity finishSelf with: %s", qrOptionKey);
		}
		else  {
			Timber.d( "DebugPayment ChooseQROptionActivity finishSelf fail ");
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Draws its own rows and offers fast-scroll sections by first character. As an inner class it
	 * reads the activity's presenter, so it can only be built after onCreate has set that field.
	 */
	class ListAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
		ArrayList<String> myElements;
		/**
		 * One entry per option plus a trailing 0: 0 where an option's first letter differs from
		 * the previous option's (case-insensitive), 1 where it repeats it.
		 */
		ArrayList<Integer> hellindices;
		/**
		 * Maps each first character, case-sensitive, to the lowest row index whose value starts
		 * with it.
		 */
		HashMap<String, Integer> alphaIndexer;
		/**
		 * Sorted keys of alphaIndexer, handed out as the fast-scroll sections.
		 */
		String[] sections;

		@SuppressWarnings("unchecked")
		ListAdapter(Context context, int textViewResourceId, List<T> objects) {
			super(context, textViewResourceId, objects);

			myElements = (ArrayList<String>) SystemTools.cast(objects);
			hellindices = new ArrayList<>();
			alphaIndexer = new HashMap<>();

			String previousFirstChar = null;
			Integer firstIndex = 0;
			Integer hellIndex = 1;
			// Values "Card", "cash", "Voucher" give 0 for the first row, 1 for the repeated c, 0
			// for the new v, then the dummy 0: [0, 1, 0, 0]. Each value needs at least one
			// character for substring(0, 1).
			for (int i = 0; i < presenter.getNumberOfElements(); i++) {
				String element = presenter.getElement(i).value;

				if (previousFirstChar == null) {
					hellindices.add(firstIndex);
				} else {
					if (previousFirstChar.equalsIgnoreCase(element.substring(0, 1).toLowerCase())) {
						hellindices.add(hellIndex);
					} else {
						hellindices.add(firstIndex);
					}
				}

				if (element != null && element.substring(0, 1) != null) {
					previousFirstChar = element.substring(0, 1).toLowerCase();
				} else {
					previousFirstChar = "";
				}
			}

			// add dummy value at the end
			hellindices.add(firstIndex);

			// Walking backwards lets a lower index overwrite a higher one for the same character,
			// so each character keeps its first row; "Card" and "cash" give "C" to 0 and "c" to 1.
			for (int i = presenter.getNumberOfElements() - 1; i >= 0; i--) {
				String element = presenter.getElement(i).value;
				if (element != null && element.substring(0, 1) != null) {
					alphaIndexer.put(element.substring(0, 1), i);
				}
			}
			Set<String> keys = alphaIndexer.keySet();
			Iterator<String> it = keys.iterator();
			ArrayList<String> temp = new ArrayList<>();
			
			
			while (it.hasNext()) {
				String key = it.next();
				temp.add(key);
			}

			// String natural order puts upper case before lower case, so the example yields
			// sections "C", "V", "c".
			Collections.sort(temp);
			sections = new String[temp.size()];
			temp.toArray(sections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int size = presenter.getNumberOfElements();

			// fill slot with element at the given position
			View view = vi.inflate(R.layout.drivermenucell3, null);
			TextView textview = view.findViewById(R.id.textdriver2);
			if (position < size) {
				textview.setText(presenter.getElement(position).value);
			}
			// else add cancel option at the end of the list
			else {
				textview.setText(getResources().getString(R.string.btnCancel));
			}
			return view;
		}

		@Override
		public int getPositionForSection(int section) {
			if (sections.length == 0) {
				return 0;
			}
			if (section > sections.length - 1) {
				return 0;
			}
			String letter = sections[section];
			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

	}

}
