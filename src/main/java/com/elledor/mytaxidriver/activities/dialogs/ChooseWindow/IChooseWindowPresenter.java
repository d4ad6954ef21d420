/*
 * Contract the choose window uses to build, filter and read its rows; getUpdatedPosition turns a
 * visible row back into its source index.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseWindow;

import java.util.ArrayList;

public interface IChooseWindowPresenter {
	void createElements(int selectMode);

	void checkPrefix(String stringInInterest, String filter, int count);

	void filterWithName(int selectMode, String prefix);

	int getUpdatedPosition(int itemSelectedPosition);

	int getNumberOfElements();

	String getElement(int index);

	ArrayList<String> getElements();
}
