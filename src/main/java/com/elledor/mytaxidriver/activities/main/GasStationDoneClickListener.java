/*
 * Stores the arguments that the gas-station dialog's done button needs and, on each click, passes
 * them unchanged to the static MainActivity.handleGasStationDoneClick, so this listener holds no
 * logic of its own.
 */
package com.elledor.mytaxidriver.activities.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.elledor.mytaxidriver.helper.text.TextEditImpl;

public final class GasStationDoneClickListener implements View.OnClickListener {
  public final MainActivity activity;
  public final RelativeLayout layout;
  public final View view;
  public final boolean flag;
  public final TextEditImpl input1;
  public final TextEditImpl input2;
  public final TextEditImpl input3;
  public final IGasStationCallback callback;

  public GasStationDoneClickListener(MainActivity activity, RelativeLayout layout, View view, boolean flag, TextEditImpl input1, TextEditImpl input2, TextEditImpl input3, IGasStationCallback callback) {
    this.activity = activity;
    this.layout = layout;
    this.view = view;
    this.flag = flag;
    this.input1 = input1;
    this.input2 = input2;
    this.input3 = input3;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    // this.view is the view captured at construction, and the clicked view is passed separately as
    // the last argument, so the handler receives both.
    MainActivity.handleGasStationDoneClick(activity, layout, this.view, flag, input1, input2, input3, callback, view);
  }
}
