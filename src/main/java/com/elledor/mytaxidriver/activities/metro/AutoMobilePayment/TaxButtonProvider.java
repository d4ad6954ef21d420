package com.elledor.mytaxidriver.activities.metro.AutoMobilePayment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.helper.GraphicTools;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class to provide the tax {@link Button}s
 *
 * The idea is the there are 2 collections:
 * 1.) {@link #allTaxItems}: This list contains all {@link Float} values which should be displayed.
 * If nothing is set, nothing is displayed
 * 2.) { taxButtons }: This list contains all Button with the same indez as the {@link #allTaxItems} list
 *
 * If a new list is set, the buttons will be completely new created.
 */
public class TaxButtonProvider
{
    private ArrayList<Button> taxButtons = new ArrayList<>();
    private ArrayList<Float> allTaxItems = new ArrayList<>();
    /**
     * Always holds one decimal with a dot separator once setChosenTaxItem has run, e.g. 7 becomes
     * "7.0"; "19.0" is only the value before any button is selected.
     */
    public String chosenTaxItem = "19.0";
     final Activity activity;

    /**
     * public constructor
     * @param taxItems The taxItems to display
     * @param activity the Parent {@link Activity}
     */
    public TaxButtonProvider(String[] taxItems, Activity activity) {
        this.activity = activity;
        // Only the click path checks this flag; highlightTaxButton(Float) ignores it, so the
        // initial selection below is applied either way.
        this.highlightEnabled = true;

        //remove all signs -> convert string to float value
        for(String s : taxItems) {
            // Only "%" and spaces are stripped, so "19 %" parses as 19.0; any other text,
            // including a comma decimal such as "7,5", makes Float.parseFloat throw out of the
            // constructor.
            s = s.replace("%", "");
            s = s.replace(" ", "");
            float db = Float.parseFloat(s);
            allTaxItems.add(db);
        }

        //initial selection: the first given item
        float initialSelection = -1;
        if(!allTaxItems.isEmpty()) {
            initialSelection = allTaxItems.get(0);
        }

        //sort the items
        Collections.sort(allTaxItems, Float::compareTo);

        //set up the buttons
        setUpButtons();

        //set initial selection
        if(initialSelection != -1) {
            // Overrides the default set by setUpButtons (the last, largest item) with the first
            // item as given.
            highlightTaxButton(initialSelection);
        }
    }

    /**
     * Method to set taxi {@link ArrayList<String>} - the method does not use the add() method, it's creates
     * a completely new list and removes the existing - so always use the parameter {@param taxitems}
     *
     * When setting an empty taxiItem list, then no buttons are displayed
     *
     * @param taxItems the taxiItems to display
     */
    public void setTaxiItems(ArrayList<String> taxItems) {
        // Both lists are replaced together to keep their indices aligned; unlike the constructor,
        // no earlier selection is restored, so the largest item ends up selected.
        allTaxItems = new ArrayList<>();
        taxButtons = new ArrayList<>();

        //remove all signs -> convert string to float value
        for(String s : taxItems) {
            s = s.replace("%", "");
            s = s.replace(" ", "");
            float db = Float.parseFloat(s);
            allTaxItems.add(db);
        }

        //sort the items
        Collections.sort(allTaxItems, Float::compareTo);

        //recreate the buttons
        setUpButtons();
    }

    /**
     * method initializes the {@link #allTaxItems} and creates the corresponding {@link Button} objects and stores it in {@link #taxButtons}
     */
    private void setUpButtons() {

        // The activity's content view must contain llTaxButtons; otherwise removeAllViews is
        // called on null and throws.
        LinearLayout buttonlayout = activity.findViewById(R.id.llTaxButtons);
        buttonlayout.removeAllViews();

        int xMarginInDips = 5;
        int xTxtInnerMargin = 7;

        // Sizes are given in dips and converted to pixels: 5 dp side margin, 7 dp padding, 60 dp
        // height.
        int margin = GraphicTools.getPixelsFromDips(activity, xMarginInDips);
        int btnHeightInDips = 60;
        int txtViewMargin = GraphicTools.getPixelsFromDips(activity, xTxtInnerMargin);

        int ySize = GraphicTools.getPixelsFromDips(activity, btnHeightInDips);

        int numberOfTaxItems = allTaxItems.size();

        for (int i = 0; i < numberOfTaxItems; i++)
        {
            Button btnTax = new Button(activity);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ySize);
            btnTax.setPadding(txtViewMargin, txtViewMargin, txtViewMargin, txtViewMargin);

            btnTax.setAllCaps(false);
            btnTax.setBackgroundResource(R.drawable.xmetrogrey);

            btnParams.weight = 1;

            btnParams.leftMargin = margin;
            btnParams.rightMargin = margin;

            btnTax.setLayoutParams(btnParams);

            //get the tax item -> convert it to the correct format
            Float taxitem =  allTaxItems.get(i);
            // Whole values drop the fraction and others keep it: 19.0 shows "19% MwSt", 7.5 shows
            // "7.5% MwSt".
            String displayItem = Float.valueOf(taxitem).intValue() + "% MwSt";
            if(taxitem % 1 != 0) {
                displayItem = taxitem +"% MwSt";
            }
            displayItem = displayItem.replace(",", ".");

            btnTax.setText(displayItem);

            //set the float value which should be displayed to the tag of the button
            btnTax.setTag(taxitem);

            //selected by default
            if(i == numberOfTaxItems-1)
            {
                btnTax.setBackgroundResource(R.drawable.xmetroyellow);
                setChosenTaxItem(taxitem);
            }
            else //not selected, default background
            {
                btnTax.setBackgroundResource(R.drawable.xmetrogrey);
            }

            // Clicks go through the Button overload, which does nothing after disableHighlighting.
            btnTax.setOnClickListener(v -> {
                Button btnPress = (Button) v;
                if(btnPress != null) {
                    highlightTaxButton(btnPress);
                }
            });

            btnTax.setVisibility(View.VISIBLE);

            // Appended in the same order as allTaxItems, keeping indices aligned.
            taxButtons.add(btnTax);
            buttonlayout.addView(btnTax);
        }
    }

    private boolean highlightEnabled;
    /**
     * method unselects all tax buttons and set the {@param selectedButton} highlighted
     * @param selectedButton
     */
    private void highlightTaxButton(Button selectedButton) {
        if(!highlightEnabled) {
            return;
        }
        int numberOfTaxItems = allTaxItems.size();
        for (int i = 0; i < numberOfTaxItems; i++)
        {
            Button btnTax = taxButtons.get(i);
            //get the existing tax item
            Float taxItemFromList = allTaxItems.get(i);

            //get the tax item which belongs to the button
            Float taxItemFromButton = (Float) selectedButton.getTag();

            // Identity comparison matches because each tag is the same Float object stored at that
            // index of allTaxItems.
            if(taxItemFromButton == taxItemFromList)
            {
                btnTax.setBackgroundResource(R.drawable.xmetroyellow);
                setChosenTaxItem(taxItemFromList);
            }
            else //not selected, default background
            {
                btnTax.setBackgroundResource(R.drawable.xmetrogrey);
            }
        }
    }

    /**
     * This method sets the button to highlighted (=yellow) where the button tag == {@param selectedTaxItem}.
     *
     * @param selectedTaxItemTag
     */
    public void highlightTaxButton(Float selectedTaxItemTag) {
        if(selectedTaxItemTag == null) {
            return;
        }
        // With no buttons the fallback below calls get(-1), which throws
        // IndexOutOfBoundsException.
        int numberOfTaxItems = taxButtons.size();
        boolean setSelectedItem = false;
        for (int i = 0; i < numberOfTaxItems; i++)
        {
            Button btnTax = taxButtons.get(i);
            //get the tax item which belongs to the button
            Float taxItem = (Float) btnTax.getTag();

            // equals compares by value, so a Float built elsewhere with the same number still
            // matches.
            if(selectedTaxItemTag.equals(taxItem))
            {
                btnTax.setBackgroundResource(R.drawable.xmetroyellow);
                setChosenTaxItem(taxItem);
                setSelectedItem = true;
            }
            else //not selected, default background
            {
                btnTax.setBackgroundResource(R.drawable.xmetrogrey);
            }
        }

        //if this float value was not in the list of tax buttons, select the last tax button
        if(!setSelectedItem) {
            Button allowedTypes = taxButtons.get(numberOfTaxItems - 1);
            if (allowedTypes != null) {
                allowedTypes.setBackgroundResource(R.drawable.xmetroyellow);
                setChosenTaxItem((Float) allowedTypes.getTag());
            }
        }
    }

    /**
     * inner method, which is called by each selection of the methods above.
     *
     * The method sets the {@link #chosenTaxItem}
     * @param taxitem
     */
    private void setChosenTaxItem(Float taxitem) {
        if(taxitem != null) {
            // "%.1f" follows the default locale and can yield "19,0"; the replace keeps the stored
            // value dot-separated.
            String s = String.format("%.1f", taxitem);
            s = s.replace(",", ".");
            chosenTaxItem = s;
        }
    }

    /**
     * Method to disable the selection of the buttons.
     * If the method is called, then the click events do not called the highlight methods
     */
    public void disableHighlighting() {
        // Blocks only click-driven selection; programmatic calls with a Float still change the
        // highlight.
        this.highlightEnabled = false;
    }
}
