/*
 * Inflates R.xml.settings into a preference list that saves each change as it is made;
 * MainActivity reads the values on its next start.
 */
package obvazo.translator.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import obvazo.afen.R;

/** "Show keyboard on start" and the text size, stored where UserPreferences reads them. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
