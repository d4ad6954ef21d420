/*
 * Draws one list row for a position, given the indices currently selected.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public interface IIndexedAdapter {
    public View drawIndexedView(int position, View convertView,
                                ViewGroup parent, ArrayList<Integer> selectedIndexValues);
}
