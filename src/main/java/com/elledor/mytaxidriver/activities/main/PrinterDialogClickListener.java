/*
 * Stores everything that a printer dialog's click handling needs at construction and, on each
 * click, forwards it all with the clicked view to the static
 * MainActivity.handlePrinterDialogClick; the final fields only hold these arguments and carry no
 * logic.
 */
package com.elledor.mytaxidriver.activities.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.elledor.mytaxidriver.activities.uielements.MyVoiceInputEditText;

public final class PrinterDialogClickListener implements View.OnClickListener {
  public final MainActivity activity;
  public final RelativeLayout layout;
  public final View view;
  public final MyVoiceInputEditText input1;
  public final MyVoiceInputEditText input2;
  public final MyVoiceInputEditText input3;
  public final MyVoiceInputEditText input4;
  public final MyVoiceInputEditText input5;
  public final boolean flag;
  public final String text;
  public final MainActivity.IPrinterDialogCallback callback;

  public PrinterDialogClickListener(MainActivity activity, RelativeLayout layout, View view, MyVoiceInputEditText input1, MyVoiceInputEditText input2, MyVoiceInputEditText input3, MyVoiceInputEditText input4, MyVoiceInputEditText input5, boolean flag, String text, MainActivity.IPrinterDialogCallback callback) {
    this.activity = activity;
    this.layout = layout;
    this.view = view;
    this.input1 = input1;
    this.input2 = input2;
    this.input3 = input3;
    this.input4 = input4;
    this.input5 = input5;
    this.flag = flag;
    this.text = text;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    // The argument order must match handlePrinterDialogClick: the captured view comes third, the
    // five inputs follow in order, and the clicked view is last.
    MainActivity.handlePrinterDialogClick(activity, layout, this.view, input1, input2, input3, input4, input5, flag, text, callback, view);
  }
}
