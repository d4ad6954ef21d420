/*
 * Inert presenter: its build and filter calls do nothing, getUpdatedPosition and
 * getNumberOfElements always return 0, and getElement and getElements read the public elements
 * list, which a caller can fill directly.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MockChooseWindowPresenter implements IChooseWindowPresenter {
    public ArrayList<String> elements = new ArrayList<>();
    public Map<String, String> mappedElements = new HashMap<>();

    @Override
    public void createElements(int selectMode) {

    }

    @Override
    public void checkPrefix(String stringInInterest, String filter, int count) {

    }

    @Override
    public void filterWithName(int selectMode, String prefix) {

    }

    @Override
    public int getUpdatedPosition(int itemSelectedPosition) {
        return 0;
    }

    @Override
    public int getNumberOfElements() {
        // Returns 0 even when elements has been filled.
        return 0;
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
