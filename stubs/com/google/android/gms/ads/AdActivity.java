// Stand-in for the ads service, which isn't served: only what this app calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {

    static AdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only a grey "Ad" label where the real activity shows a served ad.
        setContentView(new AdView(this, null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener != null) {
            listener.onAdClosed();
            listener = null;
        }
    }
}
