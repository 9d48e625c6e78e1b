package com.bratebex.listen.model;

import com.renvolia.framework.model.Feed;
import com.renvolia.framework.utils.Log;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * A listener's email preferences as the API keeps them, read by SettingsContentHandler. Saving and
 * loading answer the same way. Observers hear every answer, a failed one too.
 */
public class SettingsFeed extends Feed {

    private SettingsContentHandler handler = new SettingsContentHandler();

    @Override
    public void parseData(InputSource is) {
        try {
            SettingsContentHandler parsed = new SettingsContentHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(is, parsed);
            handler = parsed;
        } catch (Exception e) {
            Log.e("settings not parsed: " + e);
        }
        setChanged();
        notifyObservers(handler);
    }

    public boolean isBrandNewsletterEnabled() {
        return handler.isBrandNewsletterEnabled();
    }

    public boolean isBauerNewsletterEnabled() {
        return handler.isBauerNewsletterEnabled();
    }

    public boolean isThirdPartyNewsletterEnabled() {
        return handler.isThirdPartyNewsletterEnabled();
    }
}
