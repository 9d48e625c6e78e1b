/*
 * Sends script calls from the app into a WebView, and takes a page's close request back to a
 * listener. Every call into the page, and the listener callback, is posted to app.handler rather
 * than run on the calling thread.
 */
package com.bratebex.listen.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renvolia.framework.controller.MainApplication;

import java.util.Observable;

import org.json.JSONObject;

/**
 * The bridge between the app and its web pages. The app pushes event panels into the timeline page
 * (its script functions clearEvents, addEvent, setHeader and updateAll, each taking HTML); a
 * full-screen page calls closeFullScreen() to be closed.
 */
public class JSInterface extends Observable {

    private final MainApplication app;
    private OnCloseFullScreenListener onCloseFullScreenListener;

    public JSInterface(MainApplication app) {
        this.app = app;
    }

    public void setOnCloseFullScreenListener(OnCloseFullScreenListener listener) {
        this.onCloseFullScreenListener = listener;
    }

    @JavascriptInterface
    public void closeFullScreen() {
        // The listener is copied before posting, so a listener set later does not change which
        // listener the posted task calls. With no listener, the request is dropped.
        final OnCloseFullScreenListener listener = onCloseFullScreenListener;
        if (listener != null) {
            app.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCloseFullScreen();
                }
            });
        }
    }

    public void clear(WebView webView) {
        call(webView, "clearEvents()");
    }

    public void update(WebView webView, String html) {
        call(webView, "addEvent(" + quote(html) + ")");
    }

    public void updateHeader(WebView webView, String html) {
        call(webView, "setHeader(" + quote(html) + ")");
    }

    public void updateAll(WebView webView, String stationHtml, String currentHtml, String futureHtml) {
        call(webView, "updateAll(" + quote(stationHtml) + "," + quote(currentHtml) + "," + quote(futureHtml) + ")");
    }

    /**
     * JSONObject.quote produces an escaped, double-quoted literal, so HTML containing quotes or
     * newlines cannot break the script. A null value is passed as the literal null.
     */
    private static String quote(String html) {
        return html == null ? "null" : JSONObject.quote(html);
    }

    /**
     * Each script runs as a javascript: URL load once the handler gets to the task, in the order
     * the calls were posted.
     */
    private void call(final WebView webView, final String script) {
        app.handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + script);
            }
        });
    }
}
