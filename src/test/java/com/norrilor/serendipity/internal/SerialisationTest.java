/*
 * Runs three model classes through a Java serialisation round trip and checks each copy: the
 * event's id and its JSON metadata array, the media's plain fields and its Gson array, and a
 * commuter's nested week-day list.
 */
package com.norrilor.serendipity.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumptionEvent;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.Commuter;
import com.norrilor.serendipity.internal.servicelayer.serialisable.config.WeekDay;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionMedia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class SerialisationTest {

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the output stream flushes its buffered data before toByteArray is read; reading
        // earlier could miss the tail of the object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    @Test
    public void eventsMediaAndDayProfilesKeepTheirDataWhenSerialised() throws Exception {
        ContainerConsumptionEvent event = new ContainerConsumptionEvent();
        event.eventId = "e1";
        event.metaData = new JSONArray("[{\"show\":\"breakfast\"}]");
        ContainerConsumptionEvent eventCopy = copy(event);
        assertEquals("e1", eventCopy.eventId);
        assertEquals("breakfast", eventCopy.metaData.getJSONObject(0).getString("show"));

        RetrofitConsumptionMedia media = new RetrofitConsumptionMedia("a1", 30, "audio", JsonParser.parseString("[1,2]").getAsJsonArray());
        RetrofitConsumptionMedia mediaCopy = copy(media);
        assertEquals("a1", mediaCopy.assetId);
        assertEquals(30, mediaCopy.duration);
        assertEquals("audio", mediaCopy.type);
        // The array field is checked through Gson's JSON output, where it must appear under the
        // name metadata with its values 1 and 2 intact.
        assertTrue(new Gson().toJson(mediaCopy).contains("\"metadata\":[1,2]"));

        Commuter commuter = new Commuter();
        commuter.weekDay = new WeekDay();
        commuter.weekDay.inTransit = Arrays.asList(8, 17);
        // The list sits two levels down, so this shows that nested objects are copied along with
        // their parent.
        assertEquals(Arrays.asList(8, 17), copy(commuter).weekDay.inTransit);
    }
}
