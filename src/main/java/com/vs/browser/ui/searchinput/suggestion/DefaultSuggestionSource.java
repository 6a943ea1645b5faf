package com.vs.browser.ui.searchinput.suggestion;

import android.content.Context;
import android.text.TextUtils;

import com.onbibi.browser.R;
import com.vs.browser.ui.searchinput.SuggestionItem;
import com.vs.commontools.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions from the default engine's suggestion service (string suggest_url_default, a
 * DuckDuckGo-style address answering [{"phrase":"..."}, ...]). The text replaces "%s" in the
 * address. The service is asked on a background thread; the result is delivered on the main
 * thread. Failures deliver nothing.
 */
public class DefaultSuggestionSource implements SuggestionSource {

    /**
     * Key in the "uisettings" preferences whose value, when set, is used instead of the service
     * address of every source (e.g. a local server).
     */
    public static final String KEY_SUGGEST_URL = "suggest_url";

    /**
     * Type of the rows built from the service's answer: a subtitle row with the search icon.
     */
    public static final int TYPE_SUGGESTION = 1;

    private static final int TIMEOUT_MS = 5000;

    private final Context mContext;

    /**
     * Number of the latest request. Every request and cancel changes it, and a result is
     * delivered only while its own number is the latest. Used on the main thread only.
     */
    private int mRequestId;

    public DefaultSuggestionSource(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void request(final String text, final SuggestionCallback callback) {
        final int requestId = ++mRequestId;
        final String address = getSuggestUrl();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SuggestionItem> items = load(address, text);
                if (items == null) {
                    return;
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestId == mRequestId) {
                            callback.onSuggestionsLoaded(items);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        mRequestId++;
    }

    /**
     * The string resource holding the service address.
     */
    protected int getSuggestUrlResId() {
        return R.string.suggest_url_default;
    }

    /**
     * The words of the service's answer. DuckDuckGo style: [{"phrase":"..."}, ...].
     */
    protected ArrayList<String> parse(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        ArrayList<String> words = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            String phrase = array.getJSONObject(i).optString("phrase");
            if (!TextUtils.isEmpty(phrase)) {
                words.add(phrase);
            }
        }
        return words;
    }

    private String getSuggestUrl() {
        String url = mContext.getSharedPreferences("uisettings", Context.MODE_PRIVATE)
                .getString(KEY_SUGGEST_URL, null);
        return TextUtils.isEmpty(url) ? mContext.getString(getSuggestUrlResId()) : url;
    }

    /**
     * Runs on a background thread. Null when the service cannot be reached or its answer cannot
     * be read.
     */
    private ArrayList<SuggestionItem> load(String address, String text) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address.replace("%s", URLEncoder.encode(text, "UTF-8")));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ArrayList<String> words = parse(readBody(connection));
            ArrayList<SuggestionItem> items = new ArrayList<>(words.size());
            for (String word : words) {
                items.add(new SuggestionItem(word, null, TYPE_SUGGESTION));
            }
            return items;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The body in the charset the server names (e.g. "text/javascript; charset=gbk"), else
     * UTF-8.
     */
    private static String readBody(HttpURLConnection connection) throws IOException {
        String charset = "UTF-8";
        String contentType = connection.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }

        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
