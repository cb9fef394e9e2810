// Stand-in for the translation and speech web service that core.app.util.Translator calls, which can't
// be had here. It translates word by word with Debian's FreeDict dictionaries and speaks with espeak-ng.
// Alone: java stubs/translator/TranslatorServer.java [port], on 127.0.0.1, port 8080 by default.
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TranslatorServer {

    /** A dictionary's headword line: the word, then its pronunciation between slashes. */
    private static final Pattern HEADWORD = Pattern.compile("(.+) /[^/]*/");
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private static final Map<String, Map<String, String>> DICTIONARIES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> q = query(exchange);
            reply(exchange, translate(q.get("text"), q.get("from"), q.get("to")).getBytes(UTF_8));
        });
        server.createContext("/speak", exchange -> {
            Map<String, String> q = query(exchange);
            Process espeak = new ProcessBuilder("espeak-ng", "-v", q.get("lang"), "--stdout").start();
            try (OutputStream in = espeak.getOutputStream()) {
                in.write(q.get("text").getBytes(UTF_8));
            }
            // The reply is the WAV audio that espeak-ng writes to standard output.
            reply(exchange, espeak.getInputStream().readAllBytes());
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each word that the dictionary holds becomes its first translation; others stay as they are. */
    private static synchronized String translate(String text, String from, String to) throws IOException {
        // The pair name follows FreeDict file names built from three-letter codes, so "en" and
        // "de" give "eng-deu"; a pair with no installed file throws here.
        String name = new Locale(from).getISO3Language() + "-" + new Locale(to).getISO3Language();
        if (!DICTIONARIES.containsKey(name)) {
            Map<String, String> dictionary = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                    new FileInputStream("/usr/share/dictd/freedict-" + name + ".dict.dz")), UTF_8))) {
                String headword = null;
                for (String line; (line = in.readLine()) != null; ) {
                    Matcher m = HEADWORD.matcher(line);
                    if (m.matches()) {
                        headword = m.group(1).toLowerCase(Locale.ROOT);
                    } else if (headword != null) {
                        // The first line holds the first sense, with "1. " before it when there are more.
                        dictionary.putIfAbsent(headword, line.replaceFirst("^\\d+\\. ", "").split(",")[0].trim());
                        headword = null;
                    }
                }
            }
            DICTIONARIES.put(name, dictionary);
        }
        Map<String, String> dictionary = DICTIONARIES.get(name);
        Matcher m = WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        // Only runs of letters are looked up, so digits, punctuation and spacing pass through
        // unchanged and phrases of several words are never matched.
        while (m.find()) {
            String word = m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(dictionary.getOrDefault(word.toLowerCase(Locale.ROOT), word)));
        }
        return m.appendTail(out).toString();
    }
}
