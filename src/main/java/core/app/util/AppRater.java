/*
 * Does all its work in the constructor, which raises the stored launch count by one. So exactly
 * one instance must be made per launch, and it must be made before LinkDialog reads the count.
 */
package core.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import obvazo.afen.R;

/** Counts launches and, on every third one while the app is not rated, asks the user to rate it. */
public class AppRater {

    /**
     * Shared with LinkDialog, whose launches are chosen one before these.
     */
    static final int LAUNCHES_BETWEEN_ASKS = 3;

    public AppRater(final Activity activity) {
        final UserPreferences preferences = UserPreferences.getInstance(activity);
        int launches = preferences.getLaunchCount() + 1;
        preferences.setLaunchCount(launches);
        // With 3, launches 3, 6 and 9 ask; counting goes on after rating, so later launches still
        // pass through here and return.
        if (preferences.isRated() || launches % LAUNCHES_BETWEEN_ASKS != 0) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                            // Reached only if the store activity started; otherwise the exception
                            // is caught, and a later asking launch offers the prompt again.
                            preferences.setRated(true);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
