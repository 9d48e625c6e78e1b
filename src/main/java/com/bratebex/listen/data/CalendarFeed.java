package com.bratebex.listen.data;

import android.content.Intent;
import android.provider.CalendarContract;

import com.renvolia.framework.model.Feed;
import com.renvolia.framework.utils.Log;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A programme to put in the listener's calendar: {@code <event title begin end description
 * location/>} (times in epoch seconds). Observers hear only a readable event; its intent opens the
 * calendar's new-event screen filled in.
 */
public class CalendarFeed extends Feed {

    private Intent eventIntent;

    @Override
    public void parseData(InputSource is) {
        try {
            Element event = builder.parse(is).getDocumentElement();
            Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
            intent.putExtra(CalendarContract.Events.TITLE, event.getAttribute("title"));
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getAttribute("description"));
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAttribute("location"));
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(event.getAttribute("begin")) * 1000);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(event.getAttribute("end")) * 1000);
            eventIntent = intent;
        } catch (Exception e) {
            Log.e("calendar event not parsed: " + e);
            return;
        }
        setChanged();
        notifyObservers(eventIntent);
    }

    public Intent getEventIntent() {
        return eventIntent;
    }
}
