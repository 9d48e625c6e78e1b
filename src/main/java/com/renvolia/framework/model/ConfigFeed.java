/*
 * Keeps the latest config document as a map from section name to a map of key to trimmed text,
 * which getValue reads. Feed's loader hands each delivery to parseData, which builds a new map and
 * swaps it in only when the whole document parsed. fallbackData supplies a bundled raw resource
 * when both the network and the cache fail.
 */
package com.renvolia.framework.model;

import android.content.Context;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A config document: sections of named values,
 * {@code <config><section><key>value</key></section></config>}. When neither the network nor the
 * cache has it, the bundled raw copy (setConfigCacheResourceId) is read. Observers are notified
 * after every delivery.
 */
public class ConfigFeed extends Feed {

    private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();
    private int configCacheResourceId = 0;
    private Context context;

    public void setConfigCacheResourceId(int rawResourceId) {
        this.configCacheResourceId = rawResourceId;
    }

    @Override
    public void setCache(Context context, boolean useCache) {
        super.setCache(context, useCache);
        // The context is kept even when caching is off, because fallbackData needs it to open the
        // raw resource.
        this.context = context.getApplicationContext();
    }

    @Override
    protected byte[] fallbackData() {
        // Zero means no bundled copy was set, and Feed then delivers an empty document.
        if (configCacheResourceId == 0) {
            return null;
        }
        Context c = context != null ? context : MainApplication.getInstance();
        try (InputStream in = c.getResources().openRawResource(configCacheResourceId)) {
            return in.readAllBytes();
        } catch (IOException e) {
            Log.e("config resource unreadable: " + e);
            return null;
        }
    }

    @Override
    public void parseData(InputSource is) {
        try {
            Document document = builder.parse(is);
            HashMap<String, HashMap<String, String>> parsed = new HashMap<String, HashMap<String, String>>();
            // The root element's name is not checked; each element child is a section, and
            // whitespace or comment nodes between them are skipped. A repeated section name or key
            // replaces the earlier one.
            for (Node section = document.getDocumentElement().getFirstChild(); section != null; section = section.getNextSibling()) {
                if (section.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                HashMap<String, String> values = new HashMap<String, String>();
                for (Node value = section.getFirstChild(); value != null; value = value.getNextSibling()) {
                    if (value.getNodeType() == Node.ELEMENT_NODE) {
                        values.put(value.getNodeName(), value.getTextContent().trim());
                    }
                }
                parsed.put(section.getNodeName(), values);
            }
            // A parse error, including the one raised by the empty document Feed sends after a
            // total failure, skips this swap and keeps the previous values.
            sections = parsed;
        } catch (Exception e) {
            Log.e("config not parsed: " + e);
        }
        // Observers hear about every delivery, parsed or not, and receive the feed itself as the
        // argument.
        setChanged();
        notifyObservers(this);
    }

    /**
     * Null when the section or key is absent.
     */
    public String getValue(String section, String key) {
        HashMap<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }

    public boolean hasValue(String section, String key) {
        return getValue(section, key) != null;
    }
}
