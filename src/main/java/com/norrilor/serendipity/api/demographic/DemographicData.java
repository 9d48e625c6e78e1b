/*
 * Serializable holder of a profile's age range, gender, SEI and LSI. Its fields are public and
 * mutable, and it can be built empty or with every value at once.
 */
package com.norrilor.serendipity.api.demographic;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Demographic data about a certain Profile
 */
public class DemographicData implements Serializable {

    /**
     * A fixed ID keeps Java serialization treating saved instances as compatible with this class.
     */
    public static final long serialVersionUID = -6617332625907462087L;

    /**
     * Neither constructor applies this value; the no-arg constructor leaves both ages at 0.
     */
    public static final int UNKNOWN_AGE = -1;

    public static final String AGE_RANGE = "age_range";
    public static final String GENDER = "gender";
    public static final String SEI = "sei";
    public static final String LSI = "lsi";
    public static final String DEMOGRAPHIC_PROFILE = "demographic_profile";

    public int mAgeRangeMin;
    public int mAgeRangeMax;
    public Gender mGender;

    public SEI mSEI;
    public LSI mLSI;

    /**
     * Leaves both ages at 0 and gender, SEI and LSI null until the fields are assigned directly.
     */
    public DemographicData() {
        // Default constructor
    }

    public DemographicData(int ageRangeMin, int ageRangeMax, @NonNull Gender gender,
                           @NonNull SEI sei, @NonNull LSI lsi) {
        mAgeRangeMin = ageRangeMin;
        mAgeRangeMax = ageRangeMax;
        mGender = gender;
        mSEI = sei;
        mLSI = lsi;
    }

    public int getAgeRangeMax() {
        return mAgeRangeMax;
    }

    public int getAgeRangeMin() {
        return mAgeRangeMin;
    }

    public Gender getGender() {
        return mGender;
    }

    public LSI getLSI() {
        return mLSI;
    }

    public SEI getSEI() {
        return mSEI;
    }

}
