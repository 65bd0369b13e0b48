package com.prilatec.sdk;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Talks to the ad server, whose base address is the system property "prilatec.server".
 */
public class ConnectionUtil {
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
    private static final int TIMEOUT_MS = 10000;

    private static String server() {
        return System.getProperty("prilatec.server", DEFAULT_SERVER);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /** The ad list request for the entry's zone. */
    public static String makeUrl(AdEntry entry, String country) {
        return server() + "/ad?zoneid=" + enc(entry.getZoneid()) + "&adid=" + enc(entry.getAdid())
                + "&country=" + enc(country);
    }

    /** HTTP GET of a JSON answer; null when the request or the JSON fails. */
    public static JSONObject getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "getJSONFromUrl error : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reports one event of an ad to the server, in the background. The entry is null where a list
     * handed over by the helper failed before any entry was chosen; then only the event is sent.
     */
    public static void send_Log(Context context, String adType, String logType, AdEntry entry) {
        String url = server() + "/log?app=" + enc(context.getPackageName()) + "&format=" + enc(adType)
                + "&logtype=" + enc(logType);
        if (entry != null) {
            url += "&zoneid=" + enc(entry.getZoneid())
                    + "&realzoneid=" + enc(entry.getRealzoneid()) + "&areaidx=" + enc(entry.getAreaidx())
                    + "&network=" + enc(entry.getAdtype()) + "&adcode=" + enc(entry.getAdcode())
                    + "&adid=" + enc(entry.getAdid()) + "&uuid=" + enc(entry.getUuid())
                    + "&order=" + entry.getOrder() + "&price=" + enc(entry.getPrice());
        }
        String logUrl = url;
        Completable.fromAction(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(logUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            connection.disconnect();
            LogUtil.write_Log("", "send_Log " + logType + " : " + code);
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, e -> LogUtil.write_Log("", "send_Log error : " + e));
    }
}
