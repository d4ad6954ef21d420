/*
 * Implements the chooser presenter with no data. createElements only makes an empty list and
 * getElements returns it (null before that). The count is always 0, getElement always null, and
 * the tap-to-pay list is null.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * MockChooseJobPresenter - mock Class for Elements Presentation
 */
public class MockChooseJobPresenter implements IChooseJobPresenter {
    ArrayList<String> elements;
    public Map<String, String> mapElementsJobs = new HashMap<>();

    @Override
    public void createElements() {
        elements = new ArrayList<>();
    }

    @Override
    public ArrayList<String> getElementsWithConfiguredForTTP() {
        return null;
    }

    @Override
    public int getNumberOfElements() {
        return 0;
    }

    @Override
    public String getElement(int index) {
        return null;
    }

    @Override
    public ArrayList<String> getElements() {
        return elements;
    }
}
