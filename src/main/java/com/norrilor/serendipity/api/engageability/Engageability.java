package com.norrilor.serendipity.api.engageability;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * The value object representing an engageability
 */
public class Engageability {

    // Engageability level used when the level cannot be determined
    public static final int DEFAULT_ENGAGEABILITY = -1;

    public final int engageabilityLevel;
    public final int timeToNextMediaOpportunity;
    public final int bestTimeEngageability;
    /**
     * The list is stored as passed in, and the getter returns that same list, so a caller's later
     * changes show through.
     */
    public final List<EngageabilityMediaFormat> engageabilityMediaFormatList;

    public Engageability(@IntRange(from = DEFAULT_ENGAGEABILITY, to = 10) int engageabilityLevel,
                         @NonNull List<EngageabilityMediaFormat> engageabilityMediaFormatList,
                         int timeToNextMediaOpportunity, int bestTimeEngageability) {
        this.engageabilityLevel = engageabilityLevel;
        this.engageabilityMediaFormatList = engageabilityMediaFormatList;
        this.timeToNextMediaOpportunity = timeToNextMediaOpportunity;
        this.bestTimeEngageability = bestTimeEngageability;
    }

    /**
     * Unlike engageabilityLevel, this value has no declared range.
     */
    public int getBestTimeEngageability() {
        return bestTimeEngageability;
    }

    /**
     * Get the engageability rating from 0 to 10.
     * -1 (Engageability.DEFAULT_ENGAGEABILITY) will be returned if we cannot determine the level
     */
    public int getEngageabilityLevel() {
        return engageabilityLevel;
    }

    /**
     * An ordered list of media formats that are best suited to the user's current context
     */
    public List<EngageabilityMediaFormat> getEngageabilityMediaFormatList() {
        return engageabilityMediaFormatList;
    }

    /**
     * Time until the next media opportunity
     */
    public int getTimeToNextMediaOpportunity() {
        return timeToNextMediaOpportunity;
    }

}
