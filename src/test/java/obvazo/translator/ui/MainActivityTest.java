/*
 * Robolectric tests that drive MainActivity and the screens it opens through their views, against
 * a TranslatorServer started once for the class on a local port. Each launch builds a fresh
 * activity, but launches within one test share the stored preferences and the favourites database,
 * which the direction, history and prompt tests depend on. Translations are waited for by polling:
 * awaitTranslation waits for the progress bar to hide, and await runs the main looper between
 * checks. nextStarted pops the intents the app asked to start, so tests can check them without
 * running them.
 */
package obvazo.translator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import core.app.util.AppSettings;
import core.app.util.Translator;
import core.app.util.UserPreferences;

import obvazo.afen.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import translator.TranslatorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by all tests; started before the first test and stopped after the last.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startService() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        server = TranslatorServer.start(0);
        // Translator reads this property on every request, so setting it here points all tests at
        // the local server.
        System.setProperty("translator.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopService() {
        // A delay of 0 closes the server at once.
        server.stop(0);
    }

    @Test
    public void startsWithLabelsAndResultButtonsHidden() {
        MainActivity activity = launch();
        // With no stored direction, side 0 is Afrikaans.
        assertEquals("Afrikaans", text(activity, R.id.tvlang1));
        assertEquals("English", text(activity, R.id.tvlang2));
        assertResultButtons(activity, false);
    }

    @Test
    public void typedTextIsTranslatedAndShowsTheResultButtons() {
        MainActivity activity = launch();
        tap(activity, R.id.btnSearch);
        // Nothing has been typed, so once the main looper is idle the search must have left no
        // progress showing.
        assertFalse(shown(activity, R.id.progressBar1));
        assertEquals("hello world", translate(activity, "hallo wêreld"));
        assertResultButtons(activity, true);
        type(activity, "boek");
        ((TextView) activity.findViewById(R.id.etInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("book", awaitTranslation(activity));
    }

    @Test
    public void swapTranslatesTheOtherWayAndIsKept() {
        MainActivity activity = launch();
        type(activity, "hello world");
        tap(activity, R.id.btnSwap);
        assertEquals("allo wêreld", awaitTranslation(activity));
        assertEquals("English", text(activity, R.id.tvlang1));
        // A fresh launch reads the swapped direction back from the stored settings.
        activity = launch();
        assertEquals("English", text(activity, R.id.tvlang1));
        assertEquals("Afrikaans", text(activity, R.id.tvlang2));
    }

    @Test
    public void pasteTranslatesTheClipboardAndClearEmptiesBothSides() {
        MainActivity activity = launch();
        // With an empty clipboard, the paste button changes nothing.
        tap(activity, R.id.btnPasteRemove);
        assertFalse(shown(activity, R.id.progressBar1));
        clipboard(activity).setPrimaryClip(ClipData.newPlainText("", "hond"));
        tap(activity, R.id.btnPasteRemove);
        assertEquals("hond", text(activity, R.id.etInput));
        assertEquals("dog", awaitTranslation(activity));
        // Once the input holds text, the same button shows the clear icon; tapping it again
        // empties both sides and brings back the paste icon.
        assertEquals(R.drawable.ic_clear_white_18dp, pasteOrClearIcon(activity));
        tap(activity, R.id.btnPasteRemove);
        assertEquals("", text(activity, R.id.etInput) + text(activity, R.id.tvOutput));
        assertResultButtons(activity, false);
        assertEquals(R.drawable.ic_content_paste_white_18dp, pasteOrClearIcon(activity));
    }

    @Test
    public void voiceInputIsTranslatedOrAsksForARecognizer() {
        MainActivity activity = launch();
        // The recognizer intent must ask for the source language, af under the default direction.
        tap(activity, R.id.btnMicrohpone);
        Intent asked = nextStarted();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("af", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("kat", "kaart"));
        // Two candidates are returned, and only the first is expected to be translated.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("cat", awaitTranslation(activity));

        // From here on, an intent no activity can handle makes startActivity throw, so the
        // microphone button must fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, R.id.btnMicrohpone);
        assertEquals(activity.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakButtonsPlayEachSideAndStopOnClear() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every data source reports a 1000 ms duration so that players can prepare. The listener
        // records each created player in order, in a copy-on-write list the test thread can read
        // while the listener adds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = launch();
        translate(activity, "hallo wêreld");
        // AudioPlayer's cache file, rewritten on each play.
        File played = new File(activity.getCacheDir(), "speech.wav");

        tap(activity, R.id.btnToSpeach1);
        await(() -> players.size() == 1 && players.get(0).isPlaying());
        // speech.wav must hold exactly what the server returns for the source side, whose text the
        // activity sends with a leading newline.
        assertArrayEquals(Translator.synthesize("af", "\nhallo wêreld"), Files.readAllBytes(played.toPath()));
        tap(activity, R.id.btnToSpeach2);
        await(() -> players.size() == 2 && players.get(1).isPlaying());
        assertArrayEquals(Translator.synthesize("en", "\nhello world"), Files.readAllBytes(played.toPath()));
        // Speaking the second side released the first player, because AudioPlayer.play stops
        // before it starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        tap(activity, R.id.btnPasteRemove);
        // Clearing the texts also releases the playing player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void copyAndShareTheTranslation() {
        MainActivity activity = launch();
        translate(activity, "brood");
        tap(activity, R.id.btnCopy);
        assertEquals("bread", clipboard(activity).getPrimaryClip().getItemAt(0).getText().toString());
        tap(activity, R.id.btnShare);
        // The share goes through a chooser, and the wrapped intent carries the text.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("bread", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheOpenDrawer() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation; closing does animate, so the looper is idled and the scroll
        // computed before the check.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        idle();
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer closed, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textFromOtherAppsIsTranslatedOnLaunch() {
        // Text shared from another app and text selected in another app both fill the input and
        // are translated without a tap.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hallo wêreld");
        assertEquals("hello world", awaitTranslation(launch(send)));
        Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "die hond");
        MainActivity activity = launch(select);
        assertEquals("die hond", text(activity, R.id.etInput));
        assertEquals("the dog", awaitTranslation(activity));
    }

    @Test
    public void recreatedScreenKeepsTextsAndButtons() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        translate(controller.get(), "hallo");
        MainActivity activity = controller.recreate().get();
        idle();
        assertEquals("hallo", text(activity, R.id.etInput));
        assertEquals("hello", text(activity, R.id.tvOutput));
        assertResultButtons(activity, true);
    }

    @Test
    public void bannerShowsOnceLoadedAndInterstitialAfterEnoughTranslations() {
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.adViewLearn));
        type(activity, "hallo");
        // Fourteen searches open nothing; the fifteenth starts the interstitial.
        for (int i = 1; i < 15; i++) {
            tap(activity, R.id.btnSearch);
        }
        assertNull(nextStarted());
        tap(activity, R.id.btnSearch);
        Intent ad = nextStarted();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        // Closing the ad loads the next one, which shows twenty translations later.
        ActivityController<AdActivity> adScreen = Robolectric.buildActivity(AdActivity.class, ad).setup();
        adScreen.get().onBackPressed();
        adScreen.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            tap(activity, R.id.btnSearch);
        }
        assertEquals(AdActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Waits for the last search, so no request is still pending when the test ends.
        awaitTranslation(activity);
    }

    @Test
    public void starredPairIsAFavouriteAndEveryTranslationIsHistory() {
        MainActivity activity = launch();
        translate(activity, "kat");
        translate(activity, "hond");
        // Only the current pair, hond and dog, is starred.
        tap(activity, R.id.btnAddToFavorites);
        assertEquals(activity.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        translate(activity, "hond");
        // History lists every translation, repeats included, newest first, while the favourites
        // hold only the starred pair.
        assertEquals(Arrays.asList("hond\ndog"), rows(open(activity, R.id.nav_fav)));
        assertEquals(Arrays.asList("hond\ndog", "hond\ndog", "kat\ncat"), rows(open(activity, R.id.nav_hist)));
    }

    @Test
    public void tappedRowOpensTheMainScreenWithThatPairAndDirection() {
        MainActivity activity = launch();
        tap(activity, R.id.btnSwap);
        translate(activity, "dog");
        // Flips the stored direction back, so only the history row can make English the source
        // again.
        AppSettings.getInstance(activity).switchLanguages();
        HistoryActivity history = open(activity, R.id.nav_hist);
        // Tapping the first row, which holds the newest pair, must start MainActivity and close
        // the history screen.
        list(history).performItemClick(null, 0, 0);
        assertTrue(history.isFinishing());
        // The started intent is launched by hand; the pair's language code sets the direction.
        activity = launch(nextStarted());
        assertEquals("English", text(activity, R.id.tvlang1));
        assertEquals("dog", text(activity, R.id.etInput));
        assertEquals("hond", text(activity, R.id.tvOutput));
    }

    @Test
    public void settingsTakeEffectWhenTheMainScreenNextStarts() {
        ListView preferences = Robolectric.buildActivity(SettingsActivity.class).setup().get().getListView();
        // The first item turns on the keyboard-on-start switch; the second opens the text size
        // list, whose third choice gives 24.
        preferences.performItemClick(null, 0, 0);
        preferences.performItemClick(null, 1, 1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idle();
        MainActivity activity = launch();
        TextView input = activity.findViewById(R.id.etInput);
        // getTextSize reports pixels, so 24 sp reads as 24 under the test's default screen
        // density.
        assertEquals(24, input.getTextSize(), 0.1);
        assertEquals(24, ((TextView) activity.findViewById(R.id.tvOutput)).getTextSize(), 0.1);
        assertTrue(input.hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
    }

    @Test
    public void promptsShowAtTheirLaunchesUntilAnswered() {
        // Launch 1 asks nothing. Launch 2 offers the full app, and opening it records that. Launch
        // 3 asks to rate, but no store activity exists, so rated stays false. Launches 4 and 5 ask
        // nothing, 5 because the full-app page was already opened. Launch 6 asks again and is
        // answered, and after that nothing shows.
        assertNull(promptAtLaunch());
        answer(promptAtLaunch());
        assertEquals("https://play.google.com/store/apps/details?id=obvazo.all", nextStarted().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answer(promptAtLaunch());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertNull(promptAtLaunch());
        assertNull(promptAtLaunch());
        answer(promptAtLaunch());
        assertEquals("market://details?id=obvazo.afen", nextStarted().getDataString());
        for (int launch = 7; launch <= 9; launch++) {
            assertNull(promptAtLaunch());
        }
    }

    @Test
    public void drawerAppItemsStartTheirPagesAndRecordWhatMainActivityRecords() {
        MainActivity activity = launch();
        select(activity, R.id.nav_share_app);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is built from both sides' English language names.
        assertEquals("Afrikaans-English translator.", share.getStringExtra(Intent.EXTRA_SUBJECT));
        UserPreferences preferences = UserPreferences.getInstance(activity);
        select(activity, R.id.nav_rate_app);
        assertEquals("market://details?id=obvazo.afen", nextStarted().getDataString());
        // Opening the rating page through the menu marks the app rated, as AppRater does.
        assertTrue(preferences.isRated());
        select(activity, R.id.nav_privacy_policy);
        assertEquals("https://privacy-policy.example/", nextStarted().getDataString());
        // The privacy policy item also marks the store as opened, so the flag is reset before
        // remove ads is tested.
        assertTrue(preferences.isStoreOpened());
        preferences.setStoreOpened(false);
        select(activity, R.id.remove_ads);
        assertEquals("market://details?id=obvazo.all", nextStarted().getDataString());
        assertTrue(preferences.isStoreOpened());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        preferences.setRated(false);
        preferences.setStoreOpened(false);
        select(activity, R.id.nav_rate_app);
        select(activity, R.id.remove_ads);
        // When no activity can open the pages, neither flag is recorded.
        assertFalse(preferences.isRated() || preferences.isStoreOpened());
    }

    private static AlertDialog promptAtLaunch() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dialogs from earlier launches are no longer showing, so only a dialog opened by this
        // launch counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void answer(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static HistoryActivity open(MainActivity activity, int item) {
        select(activity, item);
        // Robolectric records the intent but doesn't start it, so the history screen is built from
        // it here.
        return Robolectric.buildActivity(HistoryActivity.class, nextStarted()).setup().get();
    }

    private static ListView list(HistoryActivity history) {
        // HistoryActivity sets its ListView as the whole content, which makes it the content
        // frame's only child.
        return (ListView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> rows(HistoryActivity history) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(history).getCount(); i++) {
            rows.add(list(history).getItemAtPosition(i).toString());
        }
        return rows;
    }

    private static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume; idle then lets work posted at
        // launch, such as the prompts, run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    private static void await(BooleanSupplier done) {
        // Polls up to 1000 times, about ten seconds, running pending main-looper tasks and
        // sleeping 10 ms between checks. On timeout it returns quietly, and the caller's assertion
        // fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        idle();
    }

    private static void idle() {
        // Advancing the main looper's clock by a second also runs tasks posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String translate(MainActivity activity, String text) {
        type(activity, text);
        tap(activity, R.id.btnSearch);
        return awaitTranslation(activity);
    }

    private static String awaitTranslation(MainActivity activity) {
        // A hidden progress bar is taken as the end of the translation request.
        await(() -> !shown(activity, R.id.progressBar1));
        return text(activity, R.id.tvOutput);
    }

    private static void type(MainActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.etInput)).setText(text);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertResultButtons(MainActivity activity, boolean shown) {
        // All five result buttons show or hide together.
        for (int id : new int[]{R.id.btnCopy, R.id.btnShare, R.id.btnAddToFavorites, R.id.btnToSpeach1, R.id.btnToSpeach2}) {
            assertEquals(shown, shown(activity, id));
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ClipboardManager clipboard(Activity activity) {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static int pasteOrClearIcon(MainActivity activity) {
        FloatingActionButton button = activity.findViewById(R.id.btnPasteRemove);
        // Identifies the icon by the drawable resource it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
