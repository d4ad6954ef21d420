/*
 * Builds the sorted row list for the choose window and remembers where each row came from.
 * createElements and filterWithName fill elements with driver names, car licenses or preset texts
 * for a mode, the filter keeping only case-insensitive prefix matches; sortMapped then orders the
 * rows and carries each row's source index along. mappedElements maps row index to source index,
 * both as decimal strings, and getUpdatedPosition reads it to answer a tap. A cancel label is
 * appended last except in mode 2.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseWindow;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChooseWindowPresenter extends CommonDeps implements IChooseWindowPresenter {

    /**
     * Replaced, not cleared, by createElements, filterWithName and sortMapped, so a list obtained
     * earlier from getElements keeps the old rows.
     */
    public ArrayList<String> elements = new ArrayList<>();
    /**
     * Rows with no entry are treated as mapping to their own index.
     */
    public Map<String, String> mappedElements = new HashMap<>();

    @Override
    public void createElements(int selectMode) {

        elements = new ArrayList<>();
        mappedElements = new HashMap<>();

        // Fill up the list
        if (selectMode == 0 || selectMode == 2) { //Select driver
            for (int i = 0, iMax = getDriver().getNumberOfShiftDrivers(); i < iMax; i++) {
                String name = getDriver().getDriver(i).name;
                elements.add(name);
            }
        } else if (selectMode == 1) { //Car
            for (int i = 0, iMax = getDriver().getNumberOfShiftCars(); i < iMax; i++) {
                String license = getDriver().getCar(i).license;
                elements.add(license);
            }
        } else if (selectMode == 3) { //Text Tags
            for (int i = 0, iMax = getVars().getPresetTexts().size(); i < iMax; i++) {
                // String concatenation turns each preset object into text; a null entry becomes
                // "null".
                String license = "" + getVars().getPresetTexts().get(i);
                elements.add(license);
            }
        }

        // mappedElements is empty here, so sortMapped maps each sorted row to its pre-sort index,
        // which is the source index: "beta", "alpha" become "alpha", "beta" with "0" to "1" and
        // "1" to "0".
        sortMapped();

        // The cancel label gets no mapping, so getUpdatedPosition returns its row index, which
        // here equals the source count.
        if (selectMode != 2) {
            elements.add(getContext().getResources().getString(R.string.Button_Cancel));
        }
    }

    @Override
    public void checkPrefix(String stringInInterest, String filter, int count) {
        // Matching is a case-insensitive startsWith, so an empty filter matches every entry.
        String tempname = stringInInterest.toLowerCase(Locale.getDefault());
        if (tempname.startsWith(filter.toLowerCase(Locale.getDefault()))) {
            elements.add(stringInInterest);
            // The new row's index is mapped to count, the source index passed in.
            String newkey = "" + (elements.size() - 1);
            String newvalue = "" + count;
            mappedElements.put(newkey, newvalue);
        }
    }

    @Override
    public void filterWithName(int selectMode, String prefix) {
        //Clear the current elements, and just add the ones that match the filter
        elements = new ArrayList<>();
        // Stale row mappings from an earlier build are dropped before new matches are recorded.
        mappedElements.clear();
        int count = 0;

        /* Null check */
        if (DependencyRegistry.getInstance().notNull() && getDriver() != null
                && getVars() != null && prefix != null) {
            /*
             * Driver
             */
            if (selectMode == 0 || selectMode == 2) {

                for (int i = 0, iMax = getDriver().getNumberOfShiftDrivers(); i < iMax; i++) {
                    String tempname = getDriver().getDriver(i).name;
                    prefix = prefix.toLowerCase(Locale.getDefault());
                    checkPrefix(tempname, prefix, i);
                }

                // count becomes the driver total and is later stored for the cancel row, matching
                // what an unfiltered cancel returns.
                count = getDriver().getNumberOfShiftDrivers();
            } else if (selectMode == 1) {
                for (int i = 0, iMax = getDriver().getNumberOfShiftCars(); i < iMax; i++) {
                    checkPrefix(getDriver().getCar(i).license, prefix, i);
                }
                count = getDriver().getNumberOfShiftCars();
            } else if (selectMode == 3) {
                for (int i = 0, iMax = getVars().getPresetTexts().size(); i < iMax; i++) {
                    String tempname = (String) getVars().getPresetTexts().get(i);
                    prefix = prefix.toLowerCase(Locale.getDefault());
                    checkPrefix(tempname, prefix, i);
                }
            }
        }

        String newvalue = "" + count;

        // Sorting after filtering keeps each match's source index, since sortMapped reads the
        // existing mapping for every row.
        sortMapped();

        //Add cancel button.
        if (selectMode != 2 && elements != null && getContext() != null) {
            elements.add(getContext().getString(R.string.Button_Cancel));

            // Map the last entry to the count
            String newkey = "" + (elements.size() - 1);
            mappedElements.put(newkey, newvalue);
        }
    }

    /** sorts the names; a picked row still leads to the index of the driver/car it shows */
    private void sortMapped() {
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) order.add(i);
        // List.sort is stable and compareTo is case-sensitive, so upper-case entries sort before
        // lower-case ones and equal entries keep their order.
        order.sort((a, b) -> elements.get(a).compareTo(elements.get(b)));
        ArrayList<String> sorted = new ArrayList<>();
        Map<String, String> mapped = new HashMap<>();
        for (int i : order) {
            String from = mappedElements.get("" + i);
            // Takes the recorded source index of old row i, or i itself when none exists, and keys
            // it by the row's new sorted position.
            mapped.put("" + sorted.size(), from != null ? from : "" + i);
            sorted.add(elements.get(i));
        }
        elements = sorted;
        mappedElements = mapped;
    }

    @Override
    public int getUpdatedPosition(int itemSelectedPosition) {
        String tempposition = "" + itemSelectedPosition;

        String mapval = mappedElements.get(tempposition);
        int newPosition;
        if (mapval != null) {

            try {
                newPosition = Integer.parseInt(mapval);
            } catch (Exception e) {
                if (DependencyRegistry.getInstance().notNull() && getDriver()!=null) {
                    newPosition = getDriver().getNumberOfShiftCars();
                }
                else {
                    // keep the original position
                    newPosition = itemSelectedPosition;
                }
            }
        } else {
            newPosition = itemSelectedPosition;
        }
        return newPosition;
    }

    @Override
    public int getNumberOfElements() {
        return elements.size();
    }

    @Override
    public String getElement(int index) {
        return elements.get(index);
    }

    @Override
    public ArrayList<String> getElements() {
        return elements;
    }
}
