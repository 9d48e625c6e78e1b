/*
 * Holds one event read from a DOM element. populate copies the element's name into type, its
 * timestamp and type attributes into timestamp and panelType, and the text of its html, pasthtml,
 * social, pastsocial and fullscreenhtml children into the matching strings. Anything the element
 * lacks keeps its default of null or zero, and populate never sets past or reminderSent.
 */
package com.bratebex.listen.data;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventItem
{

	
	public String type = null;
	public String panelType = null;
	public String html = null;
	public String pasthtml = null;
	public String fullscreenhtml = null;
	public String social = null;
	public String pastSocial = null;
	public int timestamp = 0;
	
	public boolean past = false;
	public boolean reminderSent = false;
	
	public void populate(Node item)
	{
		// Non-element nodes are ignored, leaving every field untouched.
		if (item.getNodeType() == Node.ELEMENT_NODE) 
		{
			
			Element node = (Element) item;
			
			type = item.getNodeName();
			
			if (node.hasAttribute("timestamp"))
			{
				// Integer.parseInt throws NumberFormatException for a value that is not numeric or
				// does not fit in an int.
				timestamp = Integer.parseInt(node.getAttribute("timestamp"));
			}
			
			if (node.hasAttribute("type"))
			{
				panelType = node.getAttribute("type");
			}
			
			NodeList child = item.getChildNodes();
			
			for (int i = 0; i < child.getLength(); i++) 
			{
				
				if (child.item(i).getNodeType() == Node.ELEMENT_NODE) 
				{
				
					Element element = (Element) child.item(i);
					
					// Child names are matched case-insensitively; a repeated child, such as two
					// html elements, replaces the earlier value because the string is reset to
					// empty first.
					if (element.getNodeName().equalsIgnoreCase("html"))
					{
						html = "";
						NodeList htmlnode = element.getChildNodes();
						
						for (int n = 0; n < htmlnode.getLength(); n++)
						{
							Node firstChild = htmlnode.item(n);
							
							// Joins the values of all child nodes, so content split across text or
							// CDATA nodes becomes one string, e.g. parts "<p>" and "hi</p>" give
							// "<p>hi</p>".
							html += firstChild.getNodeValue();
						}
					}
					else if (element.getNodeName().equalsIgnoreCase("pasthtml"))
					{
						pasthtml = "";
						NodeList htmlnode = element.getChildNodes();
						
						for (int n = 0; n < htmlnode.getLength(); n++)
						{
							Node firstChild = htmlnode.item(n);
							
							pasthtml += firstChild.getNodeValue();
						}
					}
					else if (element.getNodeName().equalsIgnoreCase("social"))
					{
						social = "";
						NodeList htmlnode = element.getChildNodes();
						
						for (int n = 0; n < htmlnode.getLength(); n++)
						{
							Node firstChild = htmlnode.item(n);
							
							social += firstChild.getNodeValue();
						}
					}
					else if (element.getNodeName().equalsIgnoreCase("pastsocial"))
					{
						pastSocial = "";
						NodeList htmlnode = element.getChildNodes();
						
						for (int n = 0; n < htmlnode.getLength(); n++)
						{
							Node firstChild = htmlnode.item(n);
							
							pastSocial += firstChild.getNodeValue();
						}
					}
					else if (element.getNodeName().equalsIgnoreCase("fullscreenhtml"))
					{
						fullscreenhtml = "";
						NodeList htmlnode = element.getChildNodes();
						
						for (int n = 0; n < htmlnode.getLength(); n++)
						{
						
							Node firstChild = htmlnode.item(n);
							
							fullscreenhtml += firstChild.getNodeValue();
							
						}
					}
				}
			}
		}
	}
}
