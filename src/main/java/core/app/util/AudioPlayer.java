/*
 * Holds at most one MediaPlayer. play writes the bytes to one cache file, overwriting the last,
 * then prepares and starts a new player on it, while stop releases the player. Both are
 * synchronized on the single instance, so a play can't run while another call is releasing its
 * player.
 */
package core.app.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Plays one piece of audio at a time, from a file in the cache folder. */
public class AudioPlayer {

    private static AudioPlayer instance;
    private final Context context;
    private MediaPlayer player;

    private AudioPlayer(Context context) {
        this.context = context;
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AudioPlayer(app);
        }
        return instance;
    }

    /** Stops what played before, then plays the audio bytes. */
    public synchronized void play(byte[] bytes) {
        // Releases the old player before its file is overwritten.
        stop();
        File file = new File(context.getCacheDir(), "speech.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Releases any player made before the failure, leaving none.
            stop();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
