/*
 * Keeps a newest-first history of current events, capped at 32, plus the latest future item, one
 * station item and the instream fullscreen HTML. Observers are notified with the latest current
 * timestamp whenever the history or the station item changes. setCurrent only accepts a current
 * item that is newer, while setCurrentInstream always accepts. clearCurrent hides the head of the
 * history until another current item is accepted.
 */
package com.bratebex.listen.data;

import com.bratebex.listen.ListenMainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Observable;

public class EventManager extends Observable
{
	private String fullScreenHtml;
	private int currentItemTimestamp = -1;
	
	private EventItem futureItem;
	private EventItem stationItem;
	
	private int maxItems = 32;
	
	private boolean clearCurrent = false;
	
	private ArrayList<EventItem> eventItems = new ArrayList<EventItem>();
	
	
	public void setCurrent(EventItem futureEvent, EventItem current, EventItem station)
	{
		Log.d("PRE setCurrent()");

		// Unless appId is abr, a current item whose html matches the newest stored html, ignoring
		// case, discards the whole call, including the future and station items.
		if (!ListenMainApplication.getInstance().appId.equalsIgnoreCase("abr") && (eventItems.size() > 0) && (current != null) && (current.html != null) && (current.html.equalsIgnoreCase(eventItems.get(0).html)))
		{
			//Ignore this
		}
		else
		{

			futureItem = futureEvent;

			// Timestamp 0 is accepted without moving currentItemTimestamp; otherwise the timestamp
			// must exceed it, e.g. with 100 stored, 90 and 100 are rejected and 101 is stored.
			if ((current != null) && (current.html != null) && (current.timestamp == 0 || current.timestamp > currentItemTimestamp))
			{

				if (current.panelType != null)
					ListenMainApplication.getInstance().analytics.sendAnalyticsEvent("panel impression", "impression", current.panelType, 0);

				clearCurrent = false;
				if (current.timestamp != 0)
				{
					currentItemTimestamp = current.timestamp;
				}

		    	eventItems.add(0, current);

		    	// Because items are inserted at index 0, removing the last entry drops the oldest
		    	// one when a 33rd item arrives.
		    	if (eventItems.size() > maxItems)
		    	{
		    		eventItems.remove(eventItems.size()-1);
		    	}

		    	setChanged();
				notifyObservers(currentItemTimestamp);

			}
			else if (stationItem == null && station != null)
			{

				if (station.panelType != null)
					ListenMainApplication.getInstance().analytics.sendAnalyticsEvent("panel impression", "impression", station.panelType, 0);

				// Reached only when no current item is accepted; the station item is stored once
				// and kept until clean.
				stationItem = station;
				setChanged();
				notifyObservers(currentItemTimestamp);
			}

		}
	}
	
	public void clearCurrent()
	{
		clearCurrent = true;
	}
	
	public void setCurrentInstream(EventItem current)
	{
		Log.d("PRE setCurrentInstream()");
    	fullScreenHtml = current.fullscreenhtml;
    	Log.d("PRE current.fullscreenhtml: " + current.fullscreenhtml);
    	// Overwritten unconditionally, so an instream item can lower the threshold that setCurrent
    	// compares against.
    	currentItemTimestamp = current.timestamp;
    	
    	eventItems.add(0, current);
    	
    	if (eventItems.size() > maxItems)
    	{
    		eventItems.remove(eventItems.size()-1);
    	}

    	this.setChanged();
		this.notifyObservers(currentItemTimestamp);
	}
	
	public String getItemFullScreenHtml()
	{
		return fullScreenHtml;
	}
	
	public void clearItemFullScreenHtml()
	{
		fullScreenHtml = null;
	}
	
	public EventItem getCurrentEvent()
	{
		if ((eventItems != null) && (eventItems.size()>0) && (!clearCurrent))
		{
			return eventItems.get(0);
		}
		else
		{
			return null;
		}
	}
	
	public void clean()
	{
		fullScreenHtml = null;
		futureItem = null;
		stationItem = null;
		currentItemTimestamp = -1;
		eventItems.clear();
	}
	
	public ArrayList<EventItem> getItems()
	{
		return eventItems;
	}
	
	public EventItem getFutureItem()
	{
		return futureItem;
	}
	
	
	public EventItem getStationItem()
	{
		return stationItem;
	}
	
}
