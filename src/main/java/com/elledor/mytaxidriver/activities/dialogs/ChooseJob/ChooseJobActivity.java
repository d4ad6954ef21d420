/*
 * Shows a dialog-style list of removed jobs from the job store and returns the tapped row to the
 * caller as an activity result. onCreate reads the launch extras and builds the view. It then has
 * the presenter build its rows and hands either those rows or the tap-to-pay filtered rows to
 * MyIndexerAdapter, which reads rows back from the presenter by index. A tap goes to finishSelf,
 * which maps the row back to a job-store index by token and returns it with the launch flags. The
 * presenter's current row list is the state the adapter and finishSelf share.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseJob;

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
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class ChooseJobActivity extends Activity {

    /**
     * Built in createContentView; onCreate then gives it the adapter, click listener and top
     * margin.
     */
    ListView myListView;
    public MyIndexerAdapter<String> adapter = null;
    /**
     * Replaced in onCreate by the destaddress extra (null when the bundle lacks that key) and sent
     * back unchanged in the result.
     */
    protected String destaddress = "";
    /**
     * Turned on when the launch intent holds any value under cardpayment, so even a false boolean
     * extra sets it; echoed back in the result.
     */
    private boolean startCardPayment = false;
    /**
     * Picks the filtered tap-to-pay rows for the adapter and is echoed back in the result.
     */
    private boolean useTapToPay = false;
    /**
     * Decides both the section sort direction in the indexer and which semicolon-separated field
     * finishSelf reads as the token.
     */
    private boolean reverseMode = false;

    IChooseJobPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before createElements and the adapter, since the adapter's constructor and
        // getView read rows from it.
        presenter = DependencyRegistry.getInstance().getChooseJobPresenter();


        Bundle variabeln = getIntent().getExtras();
        if (variabeln != null) {
            this.destaddress = variabeln.getString("destaddress");
            // getBoolean yields false when the key is absent.
            this.reverseMode = variabeln.getBoolean("SortReverseFlag");
            if (variabeln.get("cardpayment") != null) {
                startCardPayment = true;
            }
            this.useTapToPay = variabeln.getBoolean("taptopay_payment");
            System.out.println("DEBUG :: tapToPayPaymentButtonPressed" + useTapToPay);
        }

        this.createContentView();

        // A tap outside the dialog finishes it without setResult, so the caller gets Android's
        // default RESULT_CANCELED.
        this.setFinishOnTouchOutside(true);
        SystemTools.updateScreenOrientationForActivity(this);

        // Each call builds a new ListView and replaces the content view, so myListView is the one
        // built last.
        this.createContentView();
        // Has to run before the adapter is built. In tap-to-pay mode the next call then replaces
        // the presenter's rows with the filtered list, so getElement indexes line up with adapter
        // rows.
        presenter.createElements();

        myListView.setFastScrollEnabled(true);
        adapter = new MyIndexerAdapter<>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1,
                (useTapToPay) ? presenter.getElementsWithConfiguredForTTP() : presenter.getElements()
        );

        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(driveritemlistener);

        // Adds a 2 dp top margin converted to pixels; the cast holds because createContentView
        // gave the list LinearLayout.LayoutParams.
        int dips = 2;
        int left = 0;
        int top = GraphicTools.getPixelsFromDips(this, dips);
        int right = 0;
        int bottom = 0;
        ((LinearLayout.LayoutParams) myListView.getLayoutParams()).setMargins(left, top, right, bottom);

    }

    //Konstruiere den Contentview
    public void createContentView() {
        final LinearLayout mainll = new LinearLayout(this);
        mainll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        mainll.setOrientation(LinearLayout.VERTICAL);

        myListView = new ListView(this);
        myListView.setId(R.id.jobListView);
        LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myListView.setLayoutParams(lay1);

        mainll.addView(myListView);
        setContentView(mainll);
    }

    /**
     * Adapter with a fast-scroll index: the sections are the distinct first characters of the
     * rows, each mapped to the first row that starts with it.
     */
    class MyIndexerAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {

        ArrayList<String> myElements;
        /**
         * One flag per row plus a trailing 0. The flag is 1 when a row's first letter equals the
         * previous row's, ignoring case; e.g. rows Ab, ac, B give [0, 1, 0, 0].
         */
        ArrayList<Integer> hellindices;
        /**
         * Maps a first character, case kept, to the lowest row index starting with it.
         */
        HashMap<String, Integer> alphaIndexer;
        String[] sections;

        MyIndexerAdapter(Context context, int textViewResourceId, List<T> objects) {
            super(context, textViewResourceId, objects);
            myElements = (ArrayList<String>) SystemTools.cast(objects);
            hellindices = new ArrayList<Integer>();
            alphaIndexer = new HashMap<String, Integer>();
            String letterbefore = null;
            for (int i = 0; i < presenter.getNumberOfElements(); i++) {
                String currentelement = (String) presenter.getElement(i);

                if (letterbefore == null)
                    hellindices.add(new Integer(0));
                else {
                    if (letterbefore.equalsIgnoreCase(currentelement.substring(0, 1).toLowerCase())) {
                        hellindices.add(new Integer(1));
                    } else {
                        hellindices.add(new Integer(0));
                    }
                }
                if (currentelement != null && currentelement.substring(0, 1) != null) {
                    // Kept lowercased for the next row's comparison.
                    letterbefore = currentelement.substring(0, 1).toLowerCase();
                } else {
                    letterbefore = "";
                }
            }
            hellindices.add(new Integer(0));
            // Backwards, so each letter keeps the first position it occurs at
            for (int i = presenter.getNumberOfElements() - 1; i >= 0; i--) {
                String currentelement = presenter.getElement(i);

                // e.g. rows a1, b1, a2: the backward pass stores a→2, then b→1, then a→0, so a
                // ends at 0.
                if (currentelement != null && currentelement.substring(0, 1) != null)
                    alphaIndexer.put(currentelement.substring(0, 1), i);
            }

            Set<String> sectionLetters = alphaIndexer.keySet();

            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<>();
            for (String sectionLetter : sectionLetters) {
                sectionList.add(sectionLetter);
            }
            // In reverse mode sections run from high to low, matching a list sorted in descending
            // order.
            if (reverseMode) {
                Collections.sort(sectionList, Collections.reverseOrder());
            } else {
                Collections.sort(sectionList);
            }

            sections = new String[sectionList.size()];
            sectionList.toArray(sections);

        }

        @Override
        public int getPositionForSection(int section) {
            // With no sections, or a section past the end, fast scroll jumps to row 0.
            if (sections.length == 0) {
                return 0;
            }
            // Sections outside the known range map to the first position
            else if (section > sections.length - 1) {
                return 0;
            }
            String letter = sections[section];
            return alphaIndexer.get(letter);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position is reported as section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;

            // Rows inside the presenter's count show the street (second field) and time (third
            // field). Any other position gets a row labelled with the cancel string.
            if (position < presenter.getNumberOfElements()) {
                String cellLabel = presenter.getElement(position);

                // A fresh cell is inflated on every call; convertView is not reused.
                view = inflater.inflate(R.layout.drivermenucell3, null);
                TextView text = (TextView) view.findViewById(R.id.textdriver2);

                // Rows from ChooseJobPresenter look like millis;street;HH:mm;token.
                String arr[] = cellLabel.split(";");
                TextView zeitView = (TextView) view.findViewById(R.id.textletter2);

                if (text != null && arr.length > 1) {
                    text.setText(arr[1]);
                }
                if (arr.length > 2) {
                    String newZeit = "" + arr[2];

                    zeitView.setTextColor(getResources().getColor(R.color.lightgrey));
                    zeitView.setText(newZeit);
                }
            } else {
                view = inflater.inflate(R.layout.drivermenucell3, null);

                TextView text = (TextView) view.findViewById(R.id.textdriver2);
                if (text != null) {
                    text.setText(getResources().getString(R.string.btnCancel));
                }
            }
            return view;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets later getIntent calls see the new intent; extras are read only in onCreate, so the
        // shown list does not change.
        this.setIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemTools.updateScreenOrientationForActivity(this);
    }

    //Hier muss Auftrag "geoeffnet" werden:
    private AdapterView.OnItemClickListener driveritemlistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                final long id) {

            finishSelf(position);
        }
    };

    /**
     * Turns a list position into the result. For a presenter row it takes the token field and,
     * when a job in the store's removed-jobs list has an equal token string, swaps in that job's
     * index; other positions pass through as is.
     */
    public void finishSelf(int position) {

        if (position < presenter.getNumberOfElements()) {
            String cellLabel = presenter.getElement(position);

            String arr[] = cellLabel.split(";");
            String choosedToken = "";
            // Rows with fewer than three fields leave the token empty. In reverse mode the fourth
            // field is used when present, else the third.
            if (arr.length > 2) {
                if (reverseMode) {
                    choosedToken = arr.length > 3 ? "" + arr[3] : "";
                } else {
                    choosedToken = "" + arr[2];
                }


            }

            ArrayList<TaxiDriverResponse.Job> justDeletedJobs = DependencyRegistry.getInstance().jobs().getJustDeletedJobs();
            for (int i = 0; i < justDeletedJobs.size(); i++) {
                // Prefixing with "" turns a null token into the text null. If several jobs match,
                // the last wins; with no match the list position is kept.
                if (("" + justDeletedJobs.get(i).token).equals(choosedToken)) {
                    position = i;
                }
            }

        }

        //make sure a result is returned
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position", position);
        resultIntent.putExtra("destaddress", destaddress);
        resultIntent.putExtra("cardpayment", startCardPayment);
        resultIntent.putExtra("taptopay_payment", useTapToPay);
        // The caller reads position, destaddress, cardpayment and taptopay_payment from this
        // intent.
        setResult(RESULT_OK, resultIntent);

        Timber.d("DebugPayment ChoosJobActivity finishSelf");

        this.finish();

    }

    /**
     * Cancels with no extras, unlike finishSelf.
     */
    public void finishWithNoResult() {
        setResult(RESULT_CANCELED);
        this.finish();
    }

}
