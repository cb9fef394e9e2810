package obvazo.translator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.app.util.AppSettings;
import core.app.util.Translator;

import obvazo.afen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen's jobs, 1 to 7 and 13 to 16, against the service stand-in. */
public class MainActivityTest extends AppTest {

    private static final int[] RESULT_BUTTONS =
            {R.id.btnCopy, R.id.btnShare, R.id.btnAddToFavorites, R.id.btnToSpeach1, R.id.btnToSpeach2};

    @Test
    public void startsWithLabelsAndResultButtonsHidden() {
        MainActivity activity = launch();
        assertEquals("Afrikaans", text(activity, R.id.tvlang1).getText().toString());
        assertEquals("English", text(activity, R.id.tvlang2).getText().toString());
        for (int id : RESULT_BUTTONS) {
            assertFalse(shown(activity, id));
        }
    }

    @Test
    public void backClosesTheOpenDrawer() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        idle();
        drawer.computeScroll(); // the step of the closing slide that a drawn frame would take
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textFromOtherAppsIsTranslatedOnLaunch() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hallo wêreld");
        assertEquals("hello world", awaitTranslation(launch(send)));
        Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "die hond");
        MainActivity activity = launch(select);
        assertEquals("die hond", text(activity, R.id.etInput).getText().toString());
        assertEquals("the dog", awaitTranslation(activity));
    }

    @Test
    public void recreatedScreenKeepsTextsAndButtons() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        translate(controller.get(), "hallo");
        MainActivity activity = controller.recreate().get();
        idle();
        assertEquals("hallo", text(activity, R.id.etInput).getText().toString());
        assertEquals("hello", text(activity, R.id.tvOutput).getText().toString());
        for (int id : RESULT_BUTTONS) {
            assertTrue(shown(activity, id));
        }
    }

    @Test
    public void bannerShowsOnceLoadedAndInterstitialAfterEnoughTranslations() {
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.adViewLearn));
        for (int i = 1; i < 15; i++) {
            text(activity, R.id.etInput).setText("hallo");
            tap(activity, R.id.btnSearch);
        }
        assertNull(nextStarted());
        tap(activity, R.id.btnSearch);
        Intent ad = nextStarted();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        // Closing the ad loads the next one, which shows twenty translations later.
        ActivityController<AdActivity> adScreen = Robolectric.buildActivity(AdActivity.class, ad).setup();
        ((ViewGroup) adScreen.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        adScreen.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            tap(activity, R.id.btnSearch);
        }
        assertEquals(AdActivity.class.getName(), nextStarted().getComponent().getClassName());
        awaitTranslation(activity);
    }

    @Test
    public void typedTextIsTranslatedAndShowsTheResultButtons() {
        MainActivity activity = launch();
        tap(activity, R.id.btnSearch);
        assertFalse(shown(activity, R.id.progressBar1));
        assertEquals("hello world", translate(activity, "hallo wêreld"));
        for (int id : RESULT_BUTTONS) {
            assertTrue(shown(activity, id));
        }
        text(activity, R.id.etInput).setText("boek");
        text(activity, R.id.etInput).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("book", awaitTranslation(activity));
    }

    @Test
    public void swapTranslatesTheOtherWayAndIsKept() {
        MainActivity activity = launch();
        text(activity, R.id.etInput).setText("hello world");
        tap(activity, R.id.btnSwap);
        assertEquals("allo wêreld", awaitTranslation(activity));
        assertEquals("English", text(activity, R.id.tvlang1).getText().toString());
        activity = launch();
        assertEquals("English", text(activity, R.id.tvlang1).getText().toString());
        assertEquals("Afrikaans", text(activity, R.id.tvlang2).getText().toString());
    }

    @Test
    public void pasteTranslatesTheClipboardAndClearEmptiesBothSides() {
        MainActivity activity = launch();
        tap(activity, R.id.btnPasteRemove);
        assertFalse(shown(activity, R.id.progressBar1));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hond"));
        tap(activity, R.id.btnPasteRemove);
        assertEquals("hond", text(activity, R.id.etInput).getText().toString());
        assertEquals("dog", awaitTranslation(activity));
        assertEquals(R.drawable.ic_clear_white_18dp, icon(activity));
        tap(activity, R.id.btnPasteRemove);
        assertEquals("", text(activity, R.id.etInput).getText().toString());
        assertEquals("", text(activity, R.id.tvOutput).getText().toString());
        assertFalse(shown(activity, R.id.btnCopy));
        assertEquals(R.drawable.ic_content_paste_white_18dp, icon(activity));
    }

    @Test
    public void voiceInputIsTranslatedOrAsksForARecognizer() {
        MainActivity activity = launch();
        tap(activity, R.id.btnMicrohpone);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("af", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("kat", "kaart"));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("cat", awaitTranslation(activity));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, R.id.btnMicrohpone);
        assertEquals(activity.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakButtonsPlayEachSideAndStopOnClear() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = launch();
        translate(activity, "hallo wêreld");
        File played = new File(activity.getCacheDir(), "speech.wav");

        tap(activity, R.id.btnToSpeach1);
        await(() -> players.size() == 1 && players.get(0).isPlaying());
        assertArrayEquals(Translator.synthesize("af", "\nhallo wêreld"), Files.readAllBytes(played.toPath()));
        tap(activity, R.id.btnToSpeach2);
        await(() -> players.size() == 2 && players.get(1).isPlaying());
        assertArrayEquals(Translator.synthesize("en", "\nhello world"), Files.readAllBytes(played.toPath()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        tap(activity, R.id.btnPasteRemove);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void copyAndShareTheTranslation() {
        MainActivity activity = launch();
        translate(activity, "brood");
        tap(activity, R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bread", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(activity, R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("bread", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachSideHasItsLanguageInEachDirection() {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("af", settings.getLanguageCode(0));
        assertEquals("en", settings.getLanguageCode(1));
        settings.switchLanguages();
        assertEquals("en", settings.getLanguageCode(0));
        assertEquals("af", settings.getLanguageCode(1));
        settings.setLanguage("af");
        assertEquals("af", settings.getLanguageCode(0));
    }

    private static int icon(MainActivity activity) {
        FloatingActionButton button = activity.findViewById(R.id.btnPasteRemove);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
