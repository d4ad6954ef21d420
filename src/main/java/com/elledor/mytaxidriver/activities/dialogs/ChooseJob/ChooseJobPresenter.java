/*
 * Builds the rows the job chooser lists from the job store's removed-jobs list. Each row is a
 * semicolon-separated string of the job time in epoch milliseconds, street, time as HH:mm and
 * token. createElements fills the list from every job whose time parses.
 * getElementsWithConfiguredForTTP replaces it with tap-to-pay jobs under a price limit and returns
 * it. Both sort rows in descending string order, and getElement and getNumberOfElements read
 * whichever list was built last.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseJob;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChooseJobPresenter implements  IChooseJobPresenter {

    ArrayList<String> elements;
    /**
     * Parses job times with date, T separator, seconds and a numeric zone offset, using the
     * default locale.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    SimpleDateFormat curFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public Map<String, String> mapElementsJobs = new HashMap<String, String>();

    @Override
    public void createElements() {

        // Each call starts a new list, so repeated calls do not pile up rows.
        elements = new ArrayList<String>();
        mapElementsJobs = new HashMap<String, String>();
        ArrayList<TaxiDriverResponse.Job> justDeletedJobs = DependencyRegistry.getInstance().jobs().getJustDeletedJobs();
        for (int i = 0; i < justDeletedJobs.size(); i++) {

            String street = justDeletedJobs.get(i).street;

            if (justDeletedJobs != null) {
                try {
                    if (justDeletedJobs.get(i) != null) {
                        String zeitString = justDeletedJobs.get(i).time;
                        // Jobs with a null time are left out. A time that fails to parse throws
                        // ParseException, caught below, so that job is skipped.
                        if (zeitString != null) {
                            Date convertedDate = df.parse(zeitString);

                            long dateAsTime = convertedDate.getTime();

                            String newZeit = "" + dateAsTime;
                            // Street and token are joined as text, so a null one appears as the
                            // word null.
                            String newZeitplus = newZeit + ";" + justDeletedJobs.get(i).street + ";" + curFormatter.format(convertedDate) + ";" + justDeletedJobs.get(i).token;
                            elements.add(newZeitplus);
                        }
                    }
                } catch (ParseException ex) {

                }
            }
        }
        // Descending string order puts the larger time first only for equal-length digits; e.g.
        // 2000 sorts above 1500, but 900 also sorts above 1500.
        Collections.sort(elements, Collections.reverseOrder());
    }

    @Override
    public ArrayList<String> getElementsWithConfiguredForTTP() {
        elements = new ArrayList<String>();
        mapElementsJobs = new HashMap<String, String>();
        ArrayList<TaxiDriverResponse.Job> justDeletedJobs = DependencyRegistry.getInstance().jobs().getJustDeletedJobs();
        for (int i = 0; i < justDeletedJobs.size(); i++) {
            String street = justDeletedJobs.get(i).street;
            if (justDeletedJobs != null) {
                try {
                    if (justDeletedJobs.get(i) != null) {

                        // Only ParseException is caught around this, so a price that
                        // Double.valueOf cannot read is not handled here.
                        double tapPrice = Double.valueOf(DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(justDeletedJobs.get(i).token).price).doubleValue();
                        String zeitString = justDeletedJobs.get(i).time;
                        // Keeps jobs flagged "1" for tap-to-pay with a price below 50; e.g. 49.5
                        // is kept, 50 is dropped.
                        if (zeitString != null && justDeletedJobs.get(i).tapToPayment != null && justDeletedJobs.get(i).tapToPayment.equals("1") && tapPrice < 50) {
                            Date convertedDate = df.parse(zeitString);

                            long dateAsTime = convertedDate.getTime();

                            String newZeit = "" + dateAsTime;
                            String newZeitplus = newZeit + ";" + justDeletedJobs.get(i).street + ";" + curFormatter.format(convertedDate) + ";" + justDeletedJobs.get(i).token;
                            elements.add(newZeitplus);
                        }
                    }
                } catch (ParseException ex) {

                }
            }
        }
        Collections.sort(elements, Collections.reverseOrder());

        return elements;
    }

    @Override
    public int getNumberOfElements() {
        // 0 until one of the two list builders has run.
        return (elements != null) ? elements.size() : 0;
    }

    @Override
    public String getElement(int index) {
        // null for an index at or past the end.
        if(elements != null && elements.size() > index)
            return elements.get(index);
        else
            return null;
    }

    @Override
    public ArrayList<String> getElements() {
        return elements;
    }


}
