package net.jalleza.compass3d;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialog about the application, opened from the About button
 */
public class AboutBox {
    public static void Show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
