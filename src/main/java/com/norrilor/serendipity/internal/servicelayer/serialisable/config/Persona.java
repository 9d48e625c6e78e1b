/*
 * Groups three role sections, a Commuter, a Parent and a Student, each filled from its own JSON
 * key. A section stays null when its key is absent.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class Persona implements Serializable {

    public static final long serialVersionUID = -771679767573251463L;

    // @Expose only takes effect when the Gson instance is built to exclude fields that lack it. In
    // that mode the fields of the nested classes, which carry no @Expose, would be skipped.
    @Expose
    @SerializedName("commuter")
    public Commuter commuter;

    @Expose
    @SerializedName("parent")
    public Parent parent;

    @Expose
    @SerializedName("student")
    public Student student;

    @NonNull
    @Override
    public String toString() {
        return "Persona{" +
                "commuter=" + commuter +
                ", parent=" + parent +
                ", student=" + student +
                '}';
    }
}
