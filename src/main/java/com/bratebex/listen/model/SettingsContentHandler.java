/*
 * SAX handler that reads three newsletter opt-in flags from a settings XML response. Character
 * data is buffered between tags, and at each matching end tag the buffered text sets its flag. The
 * getters are meant to be read after parsing ends.
 */
package com.bratebex.listen.model;

import com.renvolia.framework.utils.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsContentHandler extends DefaultHandler {
   
    /**
     * Flags stay false when their element is absent from the document.
     */
    private boolean brandNewsletterEnabled = false;
    private boolean bauerNewsletterEnabled = false;
    private boolean thirdPartyNewsletterEnabled = false;

    private StringBuffer buffer = new StringBuffer();
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {        
        // Clearing on every start tag means the buffer holds only the text since the most recent
        // opening element.
        buffer.setLength(0);
    }
 
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        
        Log.d("EMA endElement: " + localName);
        if (localName.equals("brand_newsletter")) {
            // A flag is true only when the text is exactly "1". Values such as "true" or " 1" with
            // whitespace give false.
            brandNewsletterEnabled = buffer.toString().equals("1");
            Log.d("EMA brandNewsletterEnabled: " + brandNewsletterEnabled);
       } else if (localName.equals("bauer_newsletter")) {
            bauerNewsletterEnabled = buffer.toString().equals("1");
            Log.d("EMA bauerNewsletterEnabled: " + bauerNewsletterEnabled);           
       } else if (localName.equals("third_party_newsletter")) {
           thirdPartyNewsletterEnabled = buffer.toString().equals("1");
           Log.d("EMA thirdPartyNewsletterEnabled: " + thirdPartyNewsletterEnabled);           
        }
    }
 
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so the chunks are appended rather
        // than assigned.
        buffer.append(ch, start, length);        
    }

    public boolean isBrandNewsletterEnabled() {
        return brandNewsletterEnabled;
    }

    public boolean isBauerNewsletterEnabled() {
        return bauerNewsletterEnabled;
    }

    public boolean isThirdPartyNewsletterEnabled() {
        return thirdPartyNewsletterEnabled;
    }

}
