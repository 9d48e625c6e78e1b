/*
 * Holds the demographic fields of a slate as Gson reads them: an age_range list of integers and
 * gender, sei and lsi strings, all kept as received. Only getters exist, and each returns the
 * stored reference.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.slate;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetrofitSlateDemographicProfile implements Serializable {

    /*Serialisable Unique Id*/
    public static final long serialVersionUID = -4140808677226890664L;

    /*Serialised age_range*/
    @SerializedName("age_range")
    public List<Integer> ageRange = null;

    /*Serialised gender*/
    @SerializedName("gender")
    public String gender;

    /*Serialised sei*/
    @SerializedName("sei")
    public String sei;

    /*Serialised lsi*/
    @SerializedName("lsi")
    public String lsi;

    /**
     * Null when age_range is absent. The list length is not checked, so code that expects a set
     * number of bounds must check the size first.
     */
    public List<Integer> getAgeRange() {
        return ageRange;
    }

    public String getGender() {
        return gender;
    }

    public String getLsi() {
        return lsi;
    }

    public String getSei() {
        return sei;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetrofitSlateDemographicProfile{" +
                "ageRange=" + ageRange +
                ", gender='" + gender + '\'' +
                ", sei='" + sei + '\'' +
                ", lsi='" + lsi + '\'' +
                '}';
    }
}
