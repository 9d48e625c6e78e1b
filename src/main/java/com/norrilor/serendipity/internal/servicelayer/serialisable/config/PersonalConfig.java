/*
 * Combines an int slot duration with a nested Persona, both read from JSON by Gson. slotDuration
 * stays 0 and persona stays null when their keys are missing, and since there are no getters,
 * callers use the public fields.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class PersonalConfig implements Serializable {

    public static final long serialVersionUID = 7504107919848021644L;

    @SerializedName("slot_duration")
    public int slotDuration;

    @SerializedName("persona")
    public Persona persona;

    @NonNull
    @Override
    public String toString() {
        // The persona part is printed through Persona.toString, which in turn prints each of its
        // role sections.
        return "PersonalConfig{" +
                "slotDuration=" + slotDuration +
                ", persona=" + persona +
                '}';
    }
}
