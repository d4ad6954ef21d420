/*
 * Click handler that holds the values given at construction and, on each click, passes them with
 * the clicked view to DriverAdministrator.onEditorClick, so the click logic itself lives there.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.view.View;

import com.elledor.mytaxidriver.helper.text.TextEditImpl;

import java.util.ArrayList;
import java.util.List;

public final class MileageDialogClickListener implements View.OnClickListener {
    public final DriverAdministrator administrator;
    public final boolean flag;
    public final TextEditImpl textEdit;
    public final ArrayList items;
    public final List firstList;
    public final List secondList;
    public final String firstText;
    public final String secondText;

    public MileageDialogClickListener(DriverAdministrator administrator, boolean flag, TextEditImpl textEdit, ArrayList items, List firstList, List secondList, String firstText, String secondText) {
        this.administrator = administrator;
        this.flag = flag;
        this.textEdit = textEdit;
        this.items = items;
        this.firstList = firstList;
        this.secondList = secondList;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public final void onClick(View view) {
        // Arguments follow the constructor's order, followed by the view that was clicked.
        DriverAdministrator.onEditorClick(this.administrator, this.flag, this.textEdit, this.items, this.firstList, this.secondList, this.firstText, this.secondText, view);
    }
}
