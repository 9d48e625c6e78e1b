package com.bratebex.listen.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvolia.framework.model.Feed;

import org.xml.sax.InputSource;

/**
 * A picture loaded like any feed (and kept in its cache). Observers hear every load, a failed one
 * too.
 */
public class ImageFeed extends Feed {

    private Bitmap bitmap;

    @Override
    public void parseData(InputSource is) {
        Bitmap decoded = BitmapFactory.decodeStream(is.getByteStream());
        if (decoded != null) {
            bitmap = decoded;
        }
        setChanged();
        notifyObservers(bitmap);
    }

    /**
     * Null until a picture has loaded.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
