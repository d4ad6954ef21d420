/*
 * Static helpers that build the AlertDialogs of the card payment flow. The error, no-reader and
 * update dialogs all go through show(): a dialog that cannot be cancelled, with one OK button
 * whose click first dismisses it and then runs the caller's listener. The two error variants also
 * log the TerminalException through Timber. showTerminalChooser lists devices of any type through
 * a labeler the caller supplies, and reports either the chosen device with its index or a cancel.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.stripe.stripeterminal.external.models.TerminalException;

import java.util.List;
import java.util.function.Function;

import timber.log.Timber;

/**
 * The dialogs of the card payment flow (Stripe Terminal): errors, reader choice and reader updates.
 */
public class PaymentFlowDialogs {

    /**
     * Result of the chooser: the Cancel button and a dialog cancel (back or outside touch) both
     * arrive at onSelectionCanceled.
     */
    public interface TerminalChooserListener<T> {
        void onDeviceSelected(T device, int index);

        void onSelectionCanceled();
    }

    public static Dialog showPaymentFlowError(Activity activity, TerminalException e, String message, View.OnClickListener listener) {
        Timber.e(e, "DebugPayment payment flow error");
        return show(activity, R.string.Title_Failed, message, listener);
    }

    public static Dialog showTerminalDiscoveryError(Activity activity, TerminalException e, String message, View.OnClickListener listener) {
        Timber.e(e, "DebugPayment reader discovery error");
        return show(activity, R.string.payment_reader_error, message, listener);
    }

    public static Dialog showNoDevicesError(Activity activity, View.OnClickListener listener) {
        return show(activity, R.string.payment_reader_error, activity.getString(R.string.payment_no_reader), listener);
    }

    /**
     * The version is filled into the payment_update_version format string as the message.
     */
    public static Dialog showUpdateAvailable(Activity activity, String version, View.OnClickListener listener) {
        return show(activity, R.string.acceptsdk_terminal__install_update, activity.getString(R.string.payment_update_version, version), listener);
    }

    /**
     * lets the driver choose one of several readers, each listed with the label the labeler gives it
     */
    public static <T> Dialog showTerminalChooser(Activity activity, List<T> devices, Function<T, String> labeler, TerminalChooserListener<T> listener) {
        // Labels keep the positions of the list, so the which index of the clicked item maps back
        // to devices.get(which).
        String[] labels = new String[devices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = labeler.apply(devices.get(i));
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.payment_choose_reader)
                .setItems(labels, (di, which) -> listener.onDeviceSelected(devices.get(which), which))
                .setNegativeButton(R.string.Button_Cancel, (di, which) -> listener.onSelectionCanceled())
                .setOnCancelListener(di -> listener.onSelectionCanceled())
                .show();
    }

    /**
     * The builder registers OK without a listener, and show() must run before getButton returns
     * the button. The caller's View.OnClickListener then replaces the dialog's own button
     * handling, which is why the dismiss is done explicitly before the listener runs.
     */
    private static Dialog show(Activity activity, int title, String message, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, null)
                .show();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        // Resizing is done here because the button exists only after show().
        GraphicTools.setButtonSize(activity, button);
        return dialog;
    }
}
