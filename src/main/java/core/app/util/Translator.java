/*
 * Builds a GET URL from the base, a path and name/value pairs, reads the whole response body into
 * bytes, then disconnects. translate decodes that body as UTF-8 text and lets failures reach the
 * caller. synthesize returns the bytes unchanged and turns any failure into an empty array.
 */
package core.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the translation and speech web service. Its base URL is the system property
 * "translator.url"; GET /translate?from=&to=&text= answers the translation as UTF-8 text, and
 * GET /speak?lang=&text= answers the spoken text as WAV audio.
 */
public class Translator {

    private static byte[] get(String path, String... params) throws IOException {
        // Read on every call, so setting the property before a request redirects that request.
        StringBuilder url = new StringBuilder(System.getProperty("translator.url", "http://127.0.0.1:8080")).append(path);
        // params alternate names and values: names at even indices are appended as given, and
        // values at odd indices are URL-encoded, so a space becomes '+'.
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // HttpURLConnection throws IOException here for error statuses, so only success bodies are
        // read.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static String translate(String text, String from, String to) throws IOException {
        return new String(get("/translate", "from", from, "to", to, "text", text), "UTF-8");
    }

    /** The audio of text spoken in the language, or no bytes when the service can't be reached. */
    public static byte[] synthesize(String languageCode, String text) {
        try {
            return get("/speak", "lang", languageCode, "text", text);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
