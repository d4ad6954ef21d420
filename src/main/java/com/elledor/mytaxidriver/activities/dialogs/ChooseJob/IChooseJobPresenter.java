package com.elledor.mytaxidriver.activities.dialogs.ChooseJob;

import java.util.ArrayList;

/*
 * IChooseJobPresenter - Interface for elements presentation. Used for Mocking
 */
public interface IChooseJobPresenter {
    /*
     * createElements - creates collection of elements and stores in own variable
     */
    void createElements();

    /*
     * getElementsWithConfiguredForTTP - returns collection of elements configuration for TTP
     */
    ArrayList<String> getElementsWithConfiguredForTTP();

    /*
     * getNumberOfElements - returns number of created elements
     */
    int getNumberOfElements();

    /*
     * getElement - returns element by index
     */
    String getElement(int index);

    /*
     * getElements - returns collection of elements
     */
    ArrayList<String> getElements();
}
