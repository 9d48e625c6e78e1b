/*
 * Parses an XML response and notifies observers with a Boolean that is true only when the text of
 * the account element under a verify root equals "true", ignoring case.
 */
package com.bratebex.listen.data;

import com.renvolia.framework.model.Feed;
import com.renvolia.framework.utils.Log;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class VerifyFeed extends  Feed 
{


	@Override
	public void parseData(InputSource is) 
	{
		try
		{
			Document document = builder.parse(is);
			
			XPath xPath = XPathFactory.newInstance().newXPath();
			
			setChanged();
			notifyObservers(Boolean.valueOf((String) xPath.evaluate("verify/account", document, XPathConstants.STRING)));
		}
		catch (Exception e)
		{
			Log.e("Error: " + e.getMessage());
			e.printStackTrace();
			
			setChanged();
			// Any parse or XPath failure also reports false, the same as a negative answer.
			notifyObservers(Boolean.valueOf((false)));
			
		}
	}
	
}
