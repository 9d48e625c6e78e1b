/*
 * Parses an XML event document into EventItems, hands them to an EventManager, then notifies this
 * feed's observers with that manager. A root named instream becomes one item passed to
 * setCurrentInstream. Any other root has its element children sorted by element name into current,
 * future and station slots, which go to setCurrent together. The manager and the three slots
 * persist across calls.
 */
package com.bratebex.listen.data;

import com.bratebex.listen.ListenMainApplication;
import com.renvolia.framework.model.Feed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EventFeed extends Feed
{

	EventManager eventManager;
	ListenMainApplication app;
	
	EventItem future = null;
	EventItem current = null;
	/**
	 * Not reset at the start of parseData, so a station item from an earlier document is passed to
	 * setCurrent again when a later document has none.
	 */
	EventItem station = null;
	
	public EventFeed(EventManager eM)
	{
		eventManager = eM;
		app = ListenMainApplication.getInstance();
	}
	
	/*
	 * 		<event>
			<current timestamp="12345678">
				<html>
						<!CDATA[	
								
								]]>
				</html>
			</current>
			<future timestamp="12345678">
				<html>
						<!CDATA[	
								
								]]>
				</html>
			</future>
			</event>
			
			instream:
			
			<instream timestamp="12345678">
				<html>
						<!CDATA[	
								
								]]>
				</html>
			</instream>
	 * 
	 */
	
	@Override
	public void parseData(InputSource is)
	{
		Log.d("PRE parseData()");
		future = null;
		current = null;

		try
		{
			Document document = builder.parse(is);
			
			Element root = document.getDocumentElement();
			NodeList electronicsNodes = root.getChildNodes();
			
			if (root.getNodeName().equalsIgnoreCase("instream"))
			{
				Log.d("PRE root.getNodeName().equalsIgnoreCase(\"instream\")");
				EventItem item = new EventItem();
				item.populate(root);
				eventManager.setCurrentInstream(item);
			}
			else
			{
				for (int i = 0; i < electronicsNodes.getLength(); i++) 
				{
	
					Node book = electronicsNodes.item(i);
					if (book.getNodeType() != Node.ELEMENT_NODE)
						continue;
					
					EventItem item = new EventItem();
					item.populate(book);
					// Children named anything other than current, future or station are parsed and
					// dropped; when two children share a name, the later one wins.
					if (item.type.equalsIgnoreCase("current"))
					{
						current = item;
					}
					else if (item.type.equalsIgnoreCase("future"))
					{
						future = item;
					}
					else if (item.type.equalsIgnoreCase("station"))
					{
						station = item;
					}
				}
				
				eventManager.setCurrent(future, current, station);
			}
			
			setChanged();
	        notifyObservers(eventManager);
		}
		catch (SAXException e) {
			Log.e(e.getMessage());
		}
		catch (IOException e) 
		{
			Log.e(e.getMessage());
		}
	}
	
	
}
