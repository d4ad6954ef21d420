/*
 * Shows a dialog list for picking a shift driver, a car or a preset text, set by the "ContentMode"
 * extra: 0 and 2 drivers, 1 cars, 3 texts. The rows come from the IChooseWindowPresenter in
 * DependencyRegistry, which sorts them and keeps each row's source index; a SearchView refilters
 * on every keystroke. drawIndexedView, supplied to a MyIndexerAdapter through IIndexedAdapter,
 * draws the rows. A tap returns RESULT_OK with the source index under "position" or, in mode 3,
 * the row text under "messagetext"; back is swallowed, but a touch outside finishes the dialog.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseWindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.activities.uielements.IIndexedAdapter;
import com.elledor.mytaxidriver.activities.uielements.MyIndexerAdapter;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;

import java.util.ArrayList;
import java.util.Locale;

// Activity used for the displaying of driverlist and carlist

public class ChooseWindowActivity extends BaseActivity implements IIndexedAdapter {

    /* Modes: 0 Select Driver, 1 Select Car, 2 Select Driver shift, for assumption of order, 3 Text Tags */
    ListView myListView;
    /**
     * Shared presenter from DependencyRegistry; createElements and filterWithName replace its
     * element list, so the adapter must be rebuilt afterwards.
     */
    private IChooseWindowPresenter presenter;
    SearchView searchView = null;
    public MyIndexerAdapter<String> adapter = null;
    /**
     * Stays 0, the driver mode, when no "ContentMode" extra is given.
     */
    protected int contentMode = 0;

    /**
     * Builds the view only when the registry, its presenter, vars and driver are all available;
     * otherwise no content view is set and myListView stays null. The presenter's list is created
     * for contentMode before the adapter reads it.
     */
    public void createContentView() {
        //Make sure dependencies are available:
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().getChooseWindowPresenter() != null
                && getVars() != null && getDriver() != null) {
            presenter = DependencyRegistry.getInstance().getChooseWindowPresenter();
            presenter.createElements(contentMode);
            // -- The top-level view will be a vertical linear layout so you can add one view after another:
            LinearLayout linear = new LinearLayout(this);
            linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linear.setOrientation(LinearLayout.VERTICAL);
            // Mode 2 puts the no-passenger button above the search field.
            if (contentMode == 2) {
                addNoPassengerButton(linear);
            }

            if (SystemTools.isApiVersionAtLeast11()) {
                // --Create a SearchView above the list
                searchView = new SearchView(this);
                searchView.setId(R.id.searchDriver);
                linear.addView(searchView);
                // changing textcolor NOT in onResume!
                int identifier = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = searchView.findViewById(identifier);
                searchText.setTextColor(getResources().getColor(R.color.white));

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    // Refilters and rebuilds the adapter on every change; returning false keeps
                    // the SearchView's default handling.
                    public boolean onQueryTextChange(String newText) {
                        filterWithName(newText);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        //Close the keyboard
                        if (searchView != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        }
                        return false;
                    }
                });
            }

            // -- Add a ListView to the linear layout and we're done
            myListView = new ListView(this);
            myListView.setId(R.id.driverListView);
            linear.addView(myListView);
            setContentView(linear);

            myListView.setFastScrollEnabled(true);
            // Passes this activity as the IIndexedAdapter, whose drawIndexedView is defined below.
            adapter = new MyIndexerAdapter<>(getApplicationContext(),
                    android.R.layout.simple_list_item_1, presenter.getElements(), this);

            myListView.setAdapter(adapter);
            myListView.setOnItemClickListener(driveritemlistener);

            // --Add a small top margin to the list view
            int margins = GraphicTools.getPixelsFromDips(this, 2);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myListView.getLayoutParams();
            params.setMargins(0, margins, 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle myInputData = this.getIntent().getExtras();
        if (myInputData != null) {
            // Must be read before createContentView, which builds the presenter's list for this
            // mode.
            contentMode = myInputData.getInt("ContentMode", 0);
        }

        createContentView();

        // Set after the view is built; a touch outside finishes with the default RESULT_CANCELED.
        setFinishOnTouchOutside(true);
        SystemTools.updateScreenOrientationForActivity(this);
    }

    @Override
    protected void onResume() {
        // Exceptions from the resume or the orientation update are caught and discarded.
        try {
            super.onResume();
            SystemTools.updateScreenOrientationForActivity(this);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it never closes this dialog; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ignore back key because this window must not be canceled
            return true;
        } else {
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    private final AdapterView.OnItemClickListener driveritemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Mode 3 returns the tapped row's text: textdriver2 for a letter-header row,
            // textdriver1 for a plain row. The last row uses the platform simple layout with
            // neither id, so tapping it returns an empty string.
            if (3 == contentMode) {
                View focusedChild = arg1.findViewById(R.id.textdriver2);
                if (focusedChild != null) {
                    TextView text = (TextView) focusedChild;
                    finishSelfAndReturnText(text.getText().toString());
                } else {
                    focusedChild = arg1.findViewById(R.id.textdriver1);
                    if (focusedChild != null) {
                        TextView text = (TextView) focusedChild;
                        finishSelfAndReturnText(text.getText().toString());
                    } else {
                        finishSelfAndReturnText("");
                    }
                }
            } else {
                // Drivers and cars return an index, not text.
                finishSelf(position);
            }
        }
    };

    /**
     * Rows are sorted and filtered, so the tapped row is translated back to the source index the
     * presenter recorded. With drivers "beta" and "alpha", row 0 shows "alpha" and returns 1. The
     * cancel row comes back as the driver or car count, whether filtered or not.
     */
    public void finishSelf(int position) {
        // Finish selector of cars or driver
        position = presenter.getUpdatedPosition(position);
        Intent data = new Intent();

        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }

    public void finishSelfAndReturnText(String message) {
        // Finish selector of  message
        Intent data = new Intent();
        data.putExtra("messagetext", message);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called only in mode 2. The button returns a position equal to the shift driver count, one
     * past the last driver index, then broadcasts the STARTPOLL_CUSTOMERS action before finishing.
     */
    private void addNoPassengerButton(ViewGroup vg) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.nopassenger, null);
        // Text
        TextView textview = v.findViewById(R.id.txtNoPassenger);
        textview.setText(getResources().getString(R.string.Button_NoPassenger));
        // Button
        Button button = v.findViewById(R.id.btnNoPassenger);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do a poll for Customers...
                Intent data = new Intent();
                data.putExtra("position", getDriver().getNumberOfShiftDrivers());
                setResult(RESULT_OK, data);
                Intent responseIntent = new Intent("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
                getContext().sendBroadcast(responseIntent);
                finish();
            }
        });
        vg.addView(v);
    }

	/**
	 *
	 * @param position Position in the presenter's element list
	 * @param convertView The recycled view (not used)
	 * @param parent The parent view group
	 * @param hellindices List where 0 marks an element starting a new letter
	 */
    @Override
    public View drawIndexedView(int position, View convertView, ViewGroup parent, ArrayList<Integer> hellindices) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every row before the last shows an element; the last row index is the element count
        // minus one.
        if (position < presenter.getNumberOfElements()-1) {
        	// View driver or car
            String driverName = presenter.getElement(position);

            // A 0 in hellindices selects the layout with a letter header, showing the element's
            // first letter upper-cased in light grey; other rows get an empty letter field.
            if (hellindices.get(position) == 0) {
                // Boldfont with order by letter
                View view = vi.inflate(R.layout.drivermenucell2, null);
                TextView textview = view.findViewById(R.id.textdriver2);

                String firstLetter = driverName.substring(0, 1).toLowerCase(Locale.getDefault());
                TextView letter = view.findViewById(R.id.textletter2);
                textview.setText(driverName);
                firstLetter = firstLetter.toUpperCase(Locale.getDefault());
                letter.setTextColor(getResources().getColor(R.color.lightgrey));
                letter.setText(firstLetter);
                return view;
            } else {
                // Normalfont without  order by letter
                View view = vi.inflate(R.layout.drivermenucell, null);
                TextView textview = view.findViewById(R.id.textdriver1);
                TextView textletter = view.findViewById(R.id.textletter1);
                textview.setText(driverName);
                textletter.setText("");
                return view;
            }
        } else {
        	//Last item of the list
            final View view = vi.inflate(android.R.layout.simple_list_item_1, null);
            final TextView text1 = view.findViewById(android.R.id.text1);

            // Mode 2 appends no cancel entry, so its last row is a real driver, shown in the plain
            // layout without a letter header. Other modes show the cancel label there.
            if (contentMode == 2) {
                //Show the last element itself
                try {
                    String text = presenter.getElement(position);
                    if (text != null) {
                        text1.setText(text);
                    }
                } catch (Exception e) {
                    // Nop
                }
            } else {
                // Set cancel
                text1.setText(getResources().getString(R.string.Button_Cancel));
            }
            return view;
        }
    }

    /**
     * Replaces the list of displayed elements with the prefix, then updates the view.
     * @param prefix filter string for driver names.
     */
    public void filterWithName(String prefix) {
        // Fetches the presenter lazily in case the view was built without one, and returns
        // silently if the registry still has none.
        if (presenter == null) {
            presenter = DependencyRegistry.getInstance().getChooseWindowPresenter();
        }
        if (presenter == null) return;

        presenter.filterWithName(contentMode, prefix);

        // A new adapter is built from getElements because the presenter's filter replaces the list
        // object rather than changing it in place.
        adapter = new MyIndexerAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1,
                presenter.getElements(), this);

        myListView.setAdapter(adapter);
    }
}
