/*
 * Singleton bridge to a native library. The static initializer loads "native-lib" before it
 * creates the single instance, so the first use of the class triggers the load. The native methods
 * build schedules, journals, contexts, audience samples and media opportunities from string
 * inputs, and they encode geohashes and geo tiles. Callers can check the returned strings with
 * validateNativeResponse. The Java side adds only geohashDecode, which wraps the native decode
 * result in a LatLng.
 */
package com.norrilor.serendipity.internal.natives;

import androidx.annotation.Nullable;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NativeHelper {

    public static final String TAG;

    public static NativeHelper instance;

    static {
        // Loading comes first so the native methods are linked before any instance exists; if the
        // library cannot be loaded, the error makes class initialization fail and no instance is
        // ever created.
        System.loadLibrary("native-lib");
        TAG = NativeHelper.class.getSimpleName();
        instance = new NativeHelper();
    }

    public static NativeHelper getInstance() {
        return instance;
    }

    native public String getSchedule(String journey, String locationTrailDensity);

    native public String getActivitySchedule(String journey, String activities);

    native public String getConnectivitySchedule(String journey, String connectivity);

    native public String getJourneyFromEvents(String locationEvents, String settings);

    native public String getActivityJournalFromEvents(String activityEvents, String locationEvents);

    native public String getConnectivityJournalFromEvents(String locationEvents, String connectivityEvents);

    native public String geohashEncode(double latitude, double longitude, int resolution);

    public final native double[] geohashDeccode(String geohash);

    native public String getPersonalContext(String events, String journeys, String places,
                                            String schedule, String settings);

    native public String getAudienceSamples(String events, String journeys, String places,
                                            String schedule, String settings);

    native public String getConsumptionEventContext(String events, String journeys, String places,
                                            String schedule, String settings);

    native public String getMediaOpportunities2(String events, String journeys, String places, int count,
                                                String schedule, String settings);

    native public String getDefaultMediaOpportunities(String settings);

    native public String getGeoTileID(int geoTileX, int geoTileY, int zoom);
    native public String getGeoTile(double latitude, double longitude, int geotileResolution);


    /**
     * Returns null when the native decode gives null; otherwise the first two array elements go to
     * LatLng in order, and an array shorter than two elements would throw
     * ArrayIndexOutOfBoundsException.
     */
    public  LatLng geohashDecode(String geohash) {
        double[] data = geohashDeccode(geohash);
        if (data == null) {
            return null;
        }
        return new LatLng(data[0], data[1]);
    }

    /**
     * Returns false for null, empty or malformed input and for a JSON object with a "code" key.
     * Returns true for an object without "code", for an array, and for any other top-level JSON
     * value.
     */
    public static boolean validateNativeResponse(@Nullable String response) {
        if (response == null || response.isEmpty()) {
            return false;
        }
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject object = new JSONObject(response);
                // An object with "code" is treated as an error report. The code and message
                // strings are built but not used, and a missing "message" key throws a
                // JSONException, which the catch below also turns into false.
                if (object.has("code")) {
                    String code = "validateNativeResponse: code: " + object.getString("code");
                    String message = "validateNativeResponse: message: " + object.getString("message");
                    return false;
                } else {
                    return true;
                }
            } else if (json instanceof JSONArray) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Reached when the first value is a bare string, number, boolean or JSON null, all of
        // which count as valid.
        return true;
    }

}
