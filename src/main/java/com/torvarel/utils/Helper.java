package com.torvarel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI helper created once per screen: toasts, alert and wait dialogs, keyboard hiding, view
 * animation and a list selection dialog. The loading and the progress wait dialogs share one
 * dialog, so either dismiss closes whichever of them is showing.
 */
public class Helper {

    private Context context;
    private ProgressDialog waitDialog;

    public Helper(Context context) {
        this.context = context;
    }

    // Shows a short toast; a null text (e.g. a missing server message) shows nothing
    public void showToast(String strMessage) {
        if (strMessage != null) {
            Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
        }
    }

    // Shows a dialog with an OK button that only dismisses it
    public void showAlertDialog(String strTitle, String strMessage) {
        new AlertDialog.Builder(context)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    // Shows the modal, non-cancelable "please wait" dialog
    public void showLoadingDialog(String strTitle, String strMessage) {
        showWaitDialog(strTitle, strMessage);
    }

    public void dismissLoadingDialog() {
        dismissWaitDialog();
    }

    // Shows the second wait dialog, with a title and a message
    public void showProgressDialog(String strTitle, String strMessage) {
        showWaitDialog(strTitle, strMessage);
    }

    public void dismissProgressDialog() {
        dismissWaitDialog();
    }

    private void showWaitDialog(String strTitle, String strMessage) {
        dismissWaitDialog();
        waitDialog = new ProgressDialog(context);
        waitDialog.setTitle(strTitle);
        waitDialog.setMessage(strMessage);
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

    // Closes whichever wait dialog is showing; a no-op when none is
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        waitDialog = null;
    }

    // Hides the soft keyboard from the activity's focused view or window
    public void hideKeyboard() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            if (inputMethodManager != null && view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // Starts the given animation resource on the view after the given offset in milliseconds
    public void animateView(View view, int animRes, int delay) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setStartOffset(delay);
        view.startAnimation(animation);
    }

    // Shows a titled list of items and writes the picked one into the target view
    public void showSelectionDialog(final String[] items, String strTitle, final TextView target) {
        new AlertDialog.Builder(context)
                .setTitle(strTitle)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(items[which]);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Formats a timestamp with the given SimpleDateFormat pattern. With isSeconds the timestamp is
     * in unix seconds and is turned into milliseconds first.
     */
    public static String getFormattedDateFromTimestamp(long timestamp, String strPattern, boolean isSeconds) {
        long millis = isSeconds ? timestamp * 1000L : timestamp;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strPattern);
        return simpleDateFormat.format(new Date(millis));
    }
}
