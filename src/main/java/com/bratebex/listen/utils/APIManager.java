/*
 * Builds the URLs of the app's API and the form values sent with its POSTs, from a base URL, app
 * id and device id held in static fields. The setters must run before any getter, since each
 * getter reads those fields when it is called. Each URL getter except getDefaultWebPageUrl starts
 * from the api() builder and then adds its own query parameters. Login, register and reset use the
 * SSL base URL, and the other URLs use the plain base.
 */
package com.bratebex.listen.utils;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs of the app's API, under the config's listenApiUrl (plain) and listenApiSslUrl (for
 * what carries a password), and the values every POST to it sends.
 */
public class APIManager {

    /**
     * Static and unset until the setters run, so a URL built too early carries whatever value
     * these fields hold at that time.
     */
    private static String apiUrl;
    private static String apiSslUrl;
    private static String appId;
    private static String deviceId;

    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    public static void setApiSslUrl(String url) {
        apiSslUrl = url;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Joins base and path as plain text before parsing, then appends appId and deviceId, so they
     * come first in every query string built here.
     */
    private static Uri.Builder api(String base, String path) {
        return Uri.parse(base + path).buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("deviceId", deviceId);
    }

    /**
     * The listener's location and the universal link id are sent when known.
     */
    public static String getInitUrl(Location location, int userId, String universalLinkId) {
        // userId is sent as decimal text, for example 42 gives userId=42.
        Uri.Builder url = api(apiUrl, "/init").appendQueryParameter("userId", String.valueOf(userId));
        // Latitude and longitude are sent only when a location is known, as the decimal text of
        // their double values.
        if (location != null) {
            url.appendQueryParameter("lat", String.valueOf(location.getLatitude()))
                    .appendQueryParameter("lon", String.valueOf(location.getLongitude()));
        }
        if (universalLinkId != null) {
            url.appendQueryParameter("link", universalLinkId);
        }
        return url.build().toString();
    }

    public static String getLoginUrl() {
        return api(apiSslUrl, "/login").build().toString();
    }

    public static String getRegisterUrl() {
        return api(apiSslUrl, "/register").build().toString();
    }

    public static String getVerifyUrl(String email) {
        return api(apiUrl, "/verify").appendQueryParameter("email", email).build().toString();
    }

    public static String getResetUrl(String email) {
        return api(apiSslUrl, "/reset").appendQueryParameter("email", email).build().toString();
    }

    public static String getSettingsLoadUrl(int userId) {
        return api(apiUrl, "/settings").appendQueryParameter("userId", String.valueOf(userId)).build().toString();
    }

    /**
     * Each flag is encoded as "1" or "0". For example, brand true, group false and thirdParty true
     * give brand=1&group=0&thirdParty=1.
     */
    public static String getSettingsSaveUrl(int userId, boolean brandNewsletter, boolean groupNewsletter, boolean thirdPartyNewsletter) {
        return api(apiUrl, "/settings/save")
                .appendQueryParameter("userId", String.valueOf(userId))
                .appendQueryParameter("brand", brandNewsletter ? "1" : "0")
                .appendQueryParameter("group", groupNewsletter ? "1" : "0")
                .appendQueryParameter("thirdParty", thirdPartyNewsletter ? "1" : "0")
                .build().toString();
    }

    /**
     * action: what to be reminded of, as the page's remind:// link gave it.
     */
    public static String getReminderUrl(String stationId, String action, int userId) {
        return api(apiUrl, "/reminder")
                .appendQueryParameter("stationId", stationId)
                .appendQueryParameter("userId", String.valueOf(userId))
                .appendQueryParameter("action", action)
                .build().toString();
    }

    public static String getListenAgainUrl(String stationId) {
        return api(apiUrl, "/listenagain").appendQueryParameter("stationId", stationId).build().toString();
    }

    public static String getBoxSetUrl(String stationId) {
        return api(apiUrl, "/boxset").appendQueryParameter("stationId", stationId).build().toString();
    }

    /**
     * The template's #STATION_ID# and #USER_ID# are filled in.
     */
    public static String getDefaultWebPageUrl(String template, String stationId, int userId) {
        // A null template gives null rather than a URL. The station id is URL-encoded before
        // substitution, so the template "/s/#STATION_ID#?u=#USER_ID#" with "a b" and 7 becomes
        // "/s/a%20b?u=7".
        return template == null ? null
                : template.replace("#STATION_ID#", Uri.encode(stationId)).replace("#USER_ID#", String.valueOf(userId));
    }

    /**
     * A list the caller adds its own values to.
     */
    public static List<NameValuePair> getDefaultPostValues(Location location) {
        // A new list is built on each call, so a caller's additions never reach another caller.
        // The values are added in this order: appId, deviceId, platform, osVersion, then lat and
        // lon.
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("appId", appId));
        values.add(new BasicNameValuePair("deviceId", deviceId));
        values.add(new BasicNameValuePair("platform", "android"));
        values.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
        if (location != null) {
            values.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
            values.add(new BasicNameValuePair("lon", String.valueOf(location.getLongitude())));
        }
        return values;
    }
}
