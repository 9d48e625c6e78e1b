package com.renvolia.framework.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Turns a link into the intent that opens it outside the app.
 */
public class URIManager {

    /**
     * An ACTION_VIEW intent for the URI, with the MIME type and extras when given; null when the
     * text is no URI with a scheme.
     */
    public static Intent actionURI(String uri, String mimeType, Bundle extras) {
        if (uri == null) {
            return null;
        }
        Uri data = Uri.parse(uri.trim());
        if (data.getScheme() == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(data, mimeType);
        } else {
            intent.setData(data);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
