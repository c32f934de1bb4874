/*
 * Shows an alert with a content item's name, expiry date and description, and closes it by itself
 * after ten seconds. showDialog stores the values in fields and builds a new dialog only when no
 * dialog from this instance is showing. The dialog is built inside runOnUiThread, so showDialog
 * can be called from any thread. The alert field links the calls: the next showDialog checks it,
 * and the delayed dismiss acts on it.
 */
package com.android.signhabit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * General dialog that use for showing info about player content
 */

public class InfoDialog {

    private Activity activity;
    private String name, expires, description;
    private AlertDialog alert;

    public void showDialog(Activity activity, String name, String expires, String description) {

        this.activity = activity;
        this.name = name;
        this.expires = expires;
        this.description = description;

        // While an alert is showing, the new values are stored but not displayed; they are read
        // only the next time show runs.
        if (alert != null) {
            if (!alert.isShowing()) {
                show();
            }
        } else {
            show();
        }


    }

    private void show() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder dialog = new AlertDialog
                        .Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.info_dialog_title));

                LayoutInflater inflater = activity.getLayoutInflater();
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.info_dialog, null);
                LinearLayout nameContainer = dialogView.findViewById(R.id.name_container);
                LinearLayout descriptionContainer = dialogView.findViewById(R.id.description_container);
                LinearLayout expiresContainer = dialogView.findViewById(R.id.expires_container);

                TextView tvName = dialogView.findViewById(R.id.name);
                TextView tvExpires = dialogView.findViewById(R.id.expires);
                TextView tvDescription = dialogView.findViewById(R.id.description);
                // A row is hidden when its value is null, empty or the text "null".
                if (name != null && !name.equals("null") && !name.equals("")) {
                    nameContainer.setVisibility(View.VISIBLE);
                    tvName.setText(name);
                } else {
                    nameContainer.setVisibility(View.GONE);
                }
                if (expires != null && !expires.equals("null") && !expires.equals("")) {
                    // The expiry is parsed from the ISO-like form "yyyy-MM-dd'T'HH:mm:ss" and
                    // shown as month/day/year with the time dropped. Text that fails to parse
                    // leaves date null, and the row is hidden.
                    SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date date = null;
                    try {
                        date = input.parse(expires);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date == null) {
                        expiresContainer.setVisibility(View.GONE);
                    } else {
                        expiresContainer.setVisibility(View.VISIBLE);
                        String reportDate = df.format(date);
                        tvExpires.setText(reportDate);
                    }
                } else {
                    expiresContainer.setVisibility(View.GONE);
                }
                if (description != null && !description.equals("null") && !description.equals("")) {
                    descriptionContainer.setVisibility(View.VISIBLE);
                    tvDescription.setText(description);
                } else {
                    descriptionContainer.setVisibility(View.GONE);
                }
                dialog.setView(dialogView);

                alert = dialog.create();
                // The alert is created even when the activity is finishing, but it is shown only
                // while the activity is still alive.
                if (!activity.isFinishing()) {
                    alert.show();
                }

                // The Handler is created on the UI thread inside this Runnable, so the dismiss
                // runs there too.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {  // dismiss dialog after 10 secs
                    @Override
                    public void run() {
                        if (alert != null && alert.isShowing()) {
                            alert.dismiss();
                        }
                    }
                };

                // A dismiss before the timeout, by the user or by the runnable, removes the
                // pending callback.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(runnable);
                    }
                });

                // 10000 ms is ten seconds. The callback checks isShowing, so an alert that was
                // never shown is left as it is.
                handler.postDelayed(runnable, 10000);
            }
        });


    }

}
