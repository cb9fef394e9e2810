/*
 * Runs the main translation screen for one fixed pair of language codes, swappable by direction.
 * Text arrives by typing, clipboard paste, speech recognition, a shared-text intent, a
 * process-text intent, or launch extras. Most of these routes go through translate(), which starts
 * TranslateTask; handleSharedIntent starts the task directly. The task hides the result buttons,
 * translates off the main thread, then shows the output, records it in history and reveals the
 * buttons again. The buttons' visibility is screen state that onSaveInstanceState writes and
 * restoreState reads back under the same keys. A banner ad's load triggers loading of an
 * interstitial, which translate() shows once its counter reaches a threshold.
 */
package obvazo.translator.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import core.app.data.FavoritesStore;
import core.app.model.FavoriteEntry;
import core.app.model.LanguageText;
import core.app.util.AppRater;
import core.app.util.AppSettings;
import core.app.util.AudioPlayer;
import core.app.util.LinkDialog;
import core.app.util.Translator;
import core.app.util.UserPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import obvazo.afen.R;

import java.util.ArrayList;

/**
 * The activity is its own listener for drawer items, clicks, text changes and editor actions, so
 * onCreate registers this for each of them.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private TextView outputText, sourceLangLabel, targetLangLabel;
    private EditText inputText;
    private ImageButton swapButton;
    private FloatingActionButton pasteOrClearButton, speakSourceButton, copyButton, shareButton, favoriteButton, speakTargetButton;
    private ProgressBar progressIndicator;
    /**
     * Created in onCreate and replaced by loadInterstitialAd after each close; translate() calls
     * isLoaded() on it, so it must be set before any translate call.
     */
    private InterstitialAd interstitialAd;
    /**
     * Starts at 5 rather than 0, so the first interstitial needs 15 translations (5 plus 15 equals
     * 20), and later ones need 20 each after the reset to 0.
     */
    private int translateCount = 5;

    private AdView adView;
    /**
     * EXTRA_PROCESS_TEXT exists only from API 23, so older versions skip the lookup; a present
     * extra is run through translate().
     */
    private void handleProcessTextIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (processText != null) {
                translate(processText.toString());
            }
        }
    }

    /**
     * Inner task with an implicit reference to the activity. onPreExecute and onPostExecute run on
     * the UI thread around doInBackground, which does the translation off it.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Direction 0 means the first code is the source; any other value swaps the pair.
                String sourceCode = "af";
                String targetCode = "en";
                if (AppSettings.getInstance(MainActivity.this).getDirection() != 0) {
                    sourceCode = "en";
                    targetCode = "af";
                }

                // Only the first parameter is translated; translate() and handleSharedIntent
                // always pass exactly one string.
                return Translator.translate(params[0], sourceCode, targetCode);
            } catch (Exception e) {
            }

            // An exception during translation leads here, and the empty string tells onPostExecute
            // there is nothing to show.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The spinner is hidden whatever the outcome, including the empty-result case.
            progressIndicator.setVisibility(View.GONE);

            // On an empty result the output stays blank from onPreExecute and the buttons stay
            // hidden.
            if (result.length() > 0) {
                outputText.setText(result);
                // addToHistory reads outputText, so it must run after setText or it would store
                // the previous output.
                addToHistory();
                updateButtonVisibility();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hiding every result button while the task runs stops copy, share, speak or favorite
            // from acting on output that is about to be replaced.
            AppSettings.hideKeyboard(MainActivity.this, inputText);
            shareButton.hide();
            copyButton.hide();
            speakSourceButton.hide();
            speakTargetButton.hide();
            favoriteButton.hide();

            outputText.setText("");
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 1 is the value onActivityResult checks for speech results; the recognizer
     * language comes from the settings.
     */
    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.getInstance(this).getSpeechLanguage());
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            // Reached when no activity on the device can handle the speech-recognition intent.
            AppSettings.getInstance(this).showMessage(getString(R.string.install_google_search));
        }
    }

    /**
     * The settings are switched before translate() so the new request uses the reversed direction;
     * with empty input translate() does nothing and only the labels change.
     */
    private void swapLanguages() {
        AppSettings.getInstance(this).switchLanguages();
        translate(inputText.getText().toString());
        // x is a pixel distance. The source label slides right by x and the target label slides
        // left by the same amount.
        float x = getResources().getDimensionPixelSize(R.dimen.anim_distance);
        TranslateAnimation animation1 = new TranslateAnimation(0.0F, x, 0.0F, 0.0F);
        animation1.setDuration(150);
        animation1.setFillAfter(true);
        sourceLangLabel.startAnimation(animation1);
        float xT = -x;
        TranslateAnimation animation2 = new TranslateAnimation(0.0F, xT, 0.0F, 0.0F);
        animation2.setDuration(150);
        animation2.setFillAfter(true);
        targetLangLabel.startAnimation(animation2);

        String lang1 = sourceLangLabel.getText().toString();
        final String lang2 = targetLangLabel.getText().toString();
        // The label texts are exchanged between the two animation sets; animation3 and animation4
        // go from the offset back to 0, so with fillAfter both labels end at their layout
        // positions.
        sourceLangLabel.setText(lang2);
        targetLangLabel.setText(lang1);
        TranslateAnimation animation3 = new TranslateAnimation(x, 0.0F, 0.0F, 0.0F);
        animation3.setDuration(150);
        animation3.setFillAfter(true);
        sourceLangLabel.startAnimation(animation3);
        TranslateAnimation animation4 = new TranslateAnimation(xT, 0.0F, 0.0F, 0.0F);
        animation4.setDuration(150);
        animation4.setFillAfter(true);
        targetLangLabel.startAnimation(animation4);
    }

    private void rotateAndSwap() {
        // The icon rotation is purely visual; the swap runs at once and does not wait for the
        // animation.
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        swapButton.startAnimation(rotation);
        swapLanguages();
    }

    /**
     * Keys here must match those written in onSaveInstanceState. A null bundle, or one without the
     * input key, hides all five result buttons.
     */
    private void restoreState(Bundle state) {
        if (state == null || !state.containsKey("etInput")) {
            shareButton.hide();
            copyButton.hide();
            speakSourceButton.hide();
            favoriteButton.hide();
            speakTargetButton.hide();
            return;
        }

        inputText.setText(state.getCharSequence("etInput"));
        outputText.setText(state.getCharSequence("tvOutput"));
        setButtonVisible(favoriteButton, state.getBoolean("btnAddToFavorites"));
        setButtonVisible(copyButton, state.getBoolean("btnCopy"));
        setButtonVisible(shareButton, state.getBoolean("btnShare"));
        setButtonVisible(speakSourceButton, state.getBoolean("btnToSpeach1"));
        setButtonVisible(speakTargetButton, state.getBoolean("btnToSpeach2"));
    }

    private void setButtonIcon(FloatingActionButton button, int resId) {
        // Resources.getDrawable(int, Theme) exists only from API 21, so older versions use the
        // one-argument form.
        Drawable icon = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = getResources().getDrawable(resId, getApplicationContext().getTheme());
        else
            icon = getResources().getDrawable(resId);

        button.setImageDrawable(icon);
    }

    private void setButtonVisible(FloatingActionButton button, boolean visible) {
        if (visible) {
            button.show();
        } else {
            button.hide();
        }
    }

    /**
     * Empty text is ignored entirely, with no task and no change to the counter. Setting the input
     * fires onTextChanged, which switches the paste button to its clear icon, and the cursor is
     * then moved to the end.
     */
    private void translate(String text) {
        if (text.length() > 0) {
            new TranslateTask().execute(text);
            inputText.setText(text);
            AppSettings.hideKeyboard(this, inputText);
            inputText.setSelection(text.length());
            // show an interstitial once enough translations have been made
            translateCount++;
            // For example, at 19 the next translation makes 20. The ad is shown only if loaded,
            // and otherwise the counter keeps growing, so every later translation retries until
            // one is shown.
            if (translateCount >= 20) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    translateCount = 0;
                }
            }
        }
    }

    /**
     * Index 0 speaks the input text and any other value speaks the output. The language code is
     * looked up with the same index.
     */
    private void speakText(int lang) {
        try {
            StringBuilder s = null;
            String language = "";
            if (lang == 0) {
                s = new StringBuilder(inputText.getText().toString());
                language = AppSettings.getInstance(this).getLanguageCode(lang);
            } else {
                s = new StringBuilder(outputText.getText().toString());
                language = AppSettings.getInstance(this).getLanguageCode(lang);
            }

            // only the first 10 lines are spoken
            String actualText = s.toString();
            // Example: 12 lines keep the first 10. Each kept line is prefixed with a newline, so
            // the result starts with "\n". Empty input splits to one empty line and gives just
            // "\n".
            String[] lines = actualText.split("\n");
            int linesCount = lines.length > 10 ? 10 : lines.length;
            s = new StringBuilder();
            for (int i = 0; i < linesCount; ++i) {
                s.append("\n").append(lines[i]);
            }

            final String speakText = s.toString();
            final String languageCode = language;
            // Synthesis and playback run on a plain background thread. The surrounding try covers
            // only building the text and starting the thread, not what happens inside run().
            Thread t = new Thread() {
                public void run() {
                    byte[] bytes = Translator.synthesize(languageCode, speakText);
                    AudioPlayer.getInstance(MainActivity.this).play(bytes);
                }
            };
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleSharedIntent(Intent intent) {
        // A null extra leaves the screen untouched. The task is started directly rather than
        // through translate(), so the interstitial counter does not advance.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            inputText.setText(sharedText);
            new TranslateTask().execute(sharedText);
        }
    }

    private void addToFavorites() {
        String from = inputText.getText().toString();
        String to = outputText.getText().toString();
        // Both texts must be non-empty. The confirmation message is shown only when an entry was
        // actually stored.
        if (from.length() > 0 && to.length() > 0) {
            FavoriteEntry info = new FavoriteEntry(
                    new LanguageText(from, AppSettings.getInstance(this).getLanguageCode(0)),
                    new LanguageText(to, AppSettings.getInstance(this).getLanguageCode(1)));
            FavoritesStore.getInstance(this).add(info);

            AppSettings.getInstance(this).showMessage(getString(R.string.added));
        }
    }

    /**
     * Builds the entry exactly as addToFavorites does, from the current input, output and language
     * codes, and records it in the history.
     */
    private void addToHistory() {
        String from = inputText.getText().toString();
        String to = outputText.getText().toString();
        if (from.length() > 0 && to.length() > 0) {
            FavoriteEntry info = new FavoriteEntry(
                    new LanguageText(from, AppSettings.getInstance(this).getLanguageCode(0)),
                    new LanguageText(to, AppSettings.getInstance(this).getLanguageCode(1)));
            FavoritesStore.getInstance(this).addToHistory(info);
        }
    }

    /**
     * Replaces the field with a new ad and issues a new load request. The listener's onAdClosed() callback
     * calls this method again, so each such callback repeats the whole sequence.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = null;
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

            // The listener belongs to the ad object, so each newly created ad gets its own close
            // handler to keep the reload cycle going.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        loadInterstitialAd();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Favorites and history open the same screen with request code 2; only the boolean
        // "isHistory" extra tells them apart.
        if (id == R.id.nav_fav) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("isHistory", false);
            startActivityForResult(intent, 2);
        } else if (id == R.id.nav_hist) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("isHistory", true);
            startActivityForResult(intent, 2);

        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share_app) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String appPackageName = getPackageName();
            sendIntent.setType("text/plain");
            // The subject joins the two language titles with a hyphen, in index order 0 then 1.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getInstance(this).getLanguageTitle(0) + "-" + AppSettings.getInstance(this).getLanguageTitle(1) + " translator.");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download this useful translator:\nhttps://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");

            Intent shareIntent = Intent.createChooser(sendIntent, "");
            startActivity(shareIntent);

        } else if (id == R.id.nav_rate_app) {
            String appPackageName = this.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            try {
                startActivity(intent);
                // The rated flag is set only if startActivity returns; an
                // ActivityNotFoundException skips this line and the selection still counts as
                // handled.
                UserPreferences.getInstance(this).setRated(true);
            } catch (ActivityNotFoundException ex) {
            }

        } else if (id == R.id.remove_ads) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=obvazo.all"));
            try {
                startActivity(intent);
                // As with rating, the flag is recorded only when a store activity could be
                // started.
                UserPreferences.getInstance(this).setStoreOpened(true);
            } catch (ActivityNotFoundException ex) {
            }
        } else if (id == R.id.nav_privacy_policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://privacy-policy.example/"));
            startActivity(intent);
            UserPreferences.getInstance(this).setStoreOpened(true);

        }

        // Every item, handled or not, ends by calling closeDrawer(Gravity.START) on the drawer and reports
        // the selection as consumed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only speech results (code 1) with RESULT_OK and a data intent are handled; results for
        // code 2 fall through unused here.
        if (requestCode == 1 && resultCode == RESULT_OK && null != intent) {
            ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String text = "";
            if (result != null) {
                // The first recognition result is taken. A null list leaves text empty, which
                // translate() ignores.
                text = result.get(0);
            }

            translate(text);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The swap can be triggered from the button itself or from its surrounding container.
        if (id == R.id.btnSwap || id == R.id.llSwitcher) {
            rotateAndSwap();

        } else if (id == R.id.btnPasteRemove) {
            String text = "";
            // Playback is stopped on both the paste and the clear branch.
            AudioPlayer.getInstance(this).stop();
            if (inputText.getText().length() == 0) {
                // paste from the clipboard when the input is empty, otherwise clear it
                text = AppSettings.getInstance(this).getClipboardText();
                if (text.length() > 0) {
                    translate(text);
                }
            } else {
                shareButton.hide();
                copyButton.hide();
                speakSourceButton.hide();
                favoriteButton.hide();
                speakTargetButton.hide();

                // Clearing the input fires onTextChanged, which turns the button back to its paste
                // icon.
                inputText.setText("");
                outputText.setText("");
                inputText.requestFocus();
                AppSettings.showKeyboard(this, inputText);
                return;
            }

        } else if (id == R.id.btnMicrohpone) {
            startSpeechRecognition();
        } else if (id == R.id.btnToSpeach1) {
            speakText(0);

        } else if (id == R.id.btnCopy) {
            // Copies whatever the output holds, even when it is empty.
            AppSettings.getInstance(this).copyToClipboard(outputText.getText().toString());

        } else if (id == R.id.btnShare) {
            String shareText = outputText.getText().toString();
            // Share opens a chooser only when there is output to send.
            if (shareText.length() > 0) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, ""));
            }

        } else if (id == R.id.btnAddToFavorites) {
            addToFavorites();
        } else if (id == R.id.btnToSpeach2) {
            speakText(1);
        } else if (id == R.id.btnSearch) {
            // Same action as the keyboard's search key in onEditorAction.
            translate(inputText.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view field is bound before the intent, extras and saved-state handling below,
        // because all of those read or write the fields.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState is called after the listener is added so the toolbar icon matches the drawer's
        // current state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        sourceLangLabel = findViewById(R.id.tvlang1);
        targetLangLabel = findViewById(R.id.tvlang2);

        swapButton = findViewById(R.id.btnSwap);
        pasteOrClearButton = findViewById(R.id.btnPasteRemove);
        speakSourceButton = findViewById(R.id.btnToSpeach1);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);
        favoriteButton = findViewById(R.id.btnAddToFavorites);
        speakTargetButton = findViewById(R.id.btnToSpeach2);

        inputText = findViewById(R.id.etInput);
        outputText = findViewById(R.id.tvOutput);

        progressIndicator = findViewById(R.id.progressBar1);

        findViewById(R.id.llSwitcher).setOnClickListener(this);
        findViewById(R.id.btnMicrohpone).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        swapButton.setOnClickListener(this);
        pasteOrClearButton.setOnClickListener(this);
        speakSourceButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        speakTargetButton.setOnClickListener(this);
        inputText.addTextChangedListener(this);

        inputText.setOnEditorActionListener(this);

        // Labels use index 0 for the source and 1 for the target, the same order used when saving
        // entries.
        sourceLangLabel.setText(AppSettings.getInstance(this).getLanguageName(0));
        targetLangLabel.setText(AppSettings.getInstance(this).getLanguageName(1));

        Intent shareIntent = getIntent();
        String action = shareIntent.getAction();
        String type = shareIntent.getType();

        // Only ACTION_SEND with a plain-text type is handled; other shared types are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedIntent(shareIntent);
            }
        }

        // The instance is constructed for its effects in its own constructor and is not kept.
        new AppRater(this);
        if (UserPreferences.getInstance(this).isShowKeyboardOnStart()) {
            // Focus and keyboard are posted to the view's queue with a 200 ms delay, so they run
            // after onCreate has returned.
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputText.requestFocus();
                    AppSettings.showKeyboard(MainActivity.this, inputText);
                }
            }, 200L);
        }

        // One preference size is applied to both text fields.
        int textSize = UserPreferences.getInstance(this).getTextSize();
        inputText.setTextSize(textSize);
        outputText.setTextSize(textSize);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The language is set from the extra first, so the labels refreshed just after reflect
            // it. The texts are shown as given, without translating.
            if (extras.containsKey("lang1")) {
                AppSettings.getInstance(this).setLanguage(extras.getString("lang1"));
                inputText.setText(extras.getString("text1"));
                outputText.setText(extras.getString("text2"));

                sourceLangLabel.setText(AppSettings.getInstance(this).getLanguageName(0));
                targetLangLabel.setText(AppSettings.getInstance(this).getLanguageName(1));
                updateButtonVisibility();
            }
        }

        // Runs after the extras branch, so a non-null saved state overrides the texts and button
        // visibility set above.
        restoreState(savedInstanceState);

        adView = findViewById(R.id.adViewLearn);

        // The interstitial's first load request is issued from the banner listener's onAdLoaded() callback,
        // not here.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                try {
                    loadInterstitialAd();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                // Each onAdLoaded call issues a new interstitial load request on the ad created
                // above.
                interstitialAd.loadAd(adRequest);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Must come after the interstitial is created, because translate() calls isLoaded() on it;
        // the shared-intent path earlier avoids translate() and so can run first.
        handleProcessTextIntent();

        try {
            // Any failure while constructing the dialog is printed and does not stop onCreate.
            new LinkDialog(this, "https://play.google.com/store/apps/details?id=obvazo.all");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. Returning false for others lets the default editor
        // handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            translate(inputText.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones restoreState checks. isShown() is true only when the button and
        // all its ancestors are visible.
        outState.putCharSequence("etInput", inputText.getText());
        outState.putCharSequence("tvOutput", outputText.getText());
        outState.putBoolean("btnAddToFavorites", favoriteButton.isShown());
        outState.putBoolean("btnCopy", copyButton.isShown());
        outState.putBoolean("btnShare", shareButton.isShown());
        outState.putBoolean("btnToSpeach1", speakSourceButton.isShown());
        outState.putBoolean("btnToSpeach2", speakTargetButton.isShown());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here keeps audio from playing on after the screen is no longer visible.
        AudioPlayer.getInstance(this).stop();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than the callback's text. The icon shown always matches the
        // branch onClick takes: paste when empty, clear otherwise.
        if (inputText.getText().length() == 0) {
            setButtonIcon(pasteOrClearButton, R.drawable.ic_content_paste_white_18dp);
        } else {
            setButtonIcon(pasteOrClearButton, R.drawable.ic_clear_white_18dp);
        }
    }

    /**
     * Share, copy and favorite are always shown. The speech buttons are only ever shown here,
     * never hidden, so one already visible stays visible even if speech became unavailable.
     */
    public void updateButtonVisibility() {
        shareButton.show();
        copyButton.show();
        favoriteButton.show();
        if (AppSettings.getInstance(this).isSpeechAvailable(0)) {
            speakSourceButton.show();
        }
        if (AppSettings.getInstance(this).isSpeechAvailable(1)) {
            speakTargetButton.show();
        }
    }
}
