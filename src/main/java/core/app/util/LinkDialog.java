/*
 * Like AppRater, does all its work in the constructor. It reads the launch count without changing
 * it, relying on AppRater having already counted this launch.
 */
package core.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import obvazo.afen.R;

/**
 * Offers the full app at url, until its store page was opened. It shows on the launch before each
 * one on which AppRater asks, so the two never show together.
 */
public class LinkDialog {

    public LinkDialog(final Activity activity, final String url) {
        final UserPreferences preferences = UserPreferences.getInstance(activity);
        if (preferences.isStoreOpened()
                || preferences.getLaunchCount() % AppRater.LAUNCHES_BETWEEN_ASKS != AppRater.LAUNCHES_BETWEEN_ASKS - 1) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.full_app_message)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Set only from the positive button; dismissing with later keeps the offer
                        // for the next matching launch.
                        preferences.setStoreOpened(true);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
