/*
 * Holds a flat set of numeric tuning values, activity labels and string lists that Gson reads from
 * JSON, and it can be Java-serialized. Ints and doubles absent from the JSON stay 0 or 0.0, while
 * absent strings and lists stay null, so callers must handle null. The getters return the stored
 * references themselves, so a list from getLayersSchedule or getActivitiesMediaOpportunities is
 * the object this config holds, and changing it changes the config. Nothing in the class checks
 * ranges or any relation between fields.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class CLibConfig implements Serializable {

    // Keep this fixed so that instances serialized earlier still deserialize.
    public static final long serialVersionUID = 2875542577203630503L;

    @SerializedName("interval_for_consumption")
    public int intervalForConsumption;

    @SerializedName("time_to_download")
    public int timeToDownload;

    @SerializedName("time_guard")
    public int timeGuard;

    // The field name says "Deliver" but the key says "delivery". Gson matches on the annotation
    // value, so renaming the field is harmless, while changing the annotation string stops this
    // field from being filled.
    @SerializedName("default_delivery_by_time")
    public int defaultDeliverByTime;

    @SerializedName("minimum_duration_media_opportunity")
    public int minDurationMediaOpportunity;

    // Declared as a double, so fractional values from the JSON keep their fraction.
    @SerializedName("min_probability_conn")
    public double minProbabilityConn;

    @SerializedName("min_coverage_percentage_for_streaming")
    public double minCoveragePercentageForStreaming;

    // Each activity label is stored exactly as it arrives, and no set of allowed values is
    // enforced here.
    @SerializedName("auto_activity")
    public String autoActivity;

    @SerializedName("stat_activity")
    public String statActivity;

    @SerializedName("walk_activity")
    public String walkActivity;

    @SerializedName("running_activity")
    public String runningActivity;

    @SerializedName("cycling_activity")
    public String cyclingActivity;

    @SerializedName("default_location")
    public String defaultLocation;

    @SerializedName("default_activity")
    public String defaultActivity;

    @SerializedName("min_probability_media_opp")
    public double minProbabilityMediaOpportunity;

    // Filled from the key "activities_media_opp2", and the suffix belongs to that key. Removing it
    // from the annotation would break the match with the incoming JSON.
    @SerializedName("activities_media_opp2")
    public List<String> activitiesMediaOpportunities;

    @SerializedName("best_paths_per_layer")
    public int bestPathsPerLayer;

    @SerializedName("time_slot_length")
    public int timeSlotLength;

    // This count is stored independently of layersSchedule, and nothing here keeps it equal to the
    // size of that list.
    @SerializedName("number_layer_schedule")
    public int numberLayerSchedule;

    @SerializedName("layers_schedule")
    public List<String> layersSchedule;

    @SerializedName("window_length")
    public int windowLength;

    // The JSON keys for these thresholds keep their snake_case spelling, which the field names
    // copy.
    @SerializedName("pre_consumption_threshold_sec")
    public int pre_consumption_threshold_sec;

    @SerializedName("post_consumption_threshold_sec")
    public int post_consumption_threshold_sec;

    public int getIntervalForConsumption() {
        return intervalForConsumption;
    }

    public int getTimeToDownload() {
        return timeToDownload;
    }

    public int getTimeGuard() {
        return timeGuard;
    }

    public int getDefaultDeliverByTime() {
        return defaultDeliverByTime;
    }

    public int getMinDurationMediaOpportunity() {
        return minDurationMediaOpportunity;
    }

    public double getMinProbabilityConn() {
        return minProbabilityConn;
    }

    public double getMinCoveragePercentageForStreaming() {
        return minCoveragePercentageForStreaming;
    }

    public String getAutoActivity() {
        return autoActivity;
    }

    public String getStatActivity() {
        return statActivity;
    }

    public String getWalkActivity() {
        return walkActivity;
    }

    public String getRunningActivity() {
        return runningActivity;
    }

    public String getCyclingActivity() {
        return cyclingActivity;
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    public String getDefaultActivity() {
        return defaultActivity;
    }


    public double getMinProbabilityMediaOpportunity() {
        return minProbabilityMediaOpportunity;
    }

    // Returns the list held by the config, not a copy, or null when the key was absent.
    public List<String> getActivitiesMediaOpportunities() {
        return activitiesMediaOpportunities;
    }

    public int getBestPathsPerLayer() {
        return bestPathsPerLayer;
    }

    public int getTimeSlotLength() {
        return timeSlotLength;
    }

    public int getNumberLayerSchedule() {
        return numberLayerSchedule;
    }

    public List<String> getLayersSchedule() {
        return layersSchedule;
    }

    public int getWindowLength() {
        return windowLength;
    }

    public int getPre_consumption_threshold_sec() {
        return pre_consumption_threshold_sec;
    }

    public int getPost_consumption_threshold_sec() {
        return post_consumption_threshold_sec;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike most of the configs beside it, this prints Java field names and leaves numbers
        // unquoted. A list prints through its own toString, and a null list or string prints as
        // null, as in layersSchedule=null.
        return "CLibConfig{" +
                "intervalForConsumption=" + intervalForConsumption +
                ", timeToDownload=" + timeToDownload +
                ", timeGuard=" + timeGuard +
                ", defaultDeliverByTime=" + defaultDeliverByTime +
                ", minDurationMediaOpportunity=" + minDurationMediaOpportunity +
                ", minProbabilityConn=" + minProbabilityConn +
                ", minCoveragePercentageForStreaming=" + minCoveragePercentageForStreaming +
                ", autoActivity='" + autoActivity + '\'' +
                ", statActivity='" + statActivity + '\'' +
                ", walkActivity='" + walkActivity + '\'' +
                ", runningActivity='" + runningActivity + '\'' +
                ", cyclingActivity='" + cyclingActivity + '\'' +
                ", defaultLocation='" + defaultLocation + '\'' +
                ", defaultActivity='" + defaultActivity + '\'' +
                ", minProbabilityMediaOpportunity=" + minProbabilityMediaOpportunity +
                ", activitiesMediaOpportunities=" + activitiesMediaOpportunities +
                ", bestPathsPerLayer=" + bestPathsPerLayer +
                ", timeSlotLength=" + timeSlotLength +
                ", numberLayerSchedule=" + numberLayerSchedule +
                ", layersSchedule=" + layersSchedule +
                ", windowLength=" + windowLength +
                ", pre_consumption_threshold_sec=" + pre_consumption_threshold_sec +
                ", post_consumption_threshold_sec=" + post_consumption_threshold_sec +
                '}';
    }
}
