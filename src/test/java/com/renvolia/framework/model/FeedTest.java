/*
 * Drives Feed through a subclass that records each parsed document's root text, against an
 * in-process HTTP server whose failures, body and request log the tests control. Each test sets up
 * a feed, starts it and waits through waitFor, which also drains the main looper so work queued
 * there can run. The server's fields are shared between its handler thread and the test thread.
 */
package com.renvolia.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/**
 * The loading rules every feed rests on, against a local server that fails on demand.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each request takes one from this count and fails with 500 while the count was above zero. It
     * is volatile because the server's thread reads it.
     */
    private volatile int failuresLeft = 0;
    private volatile String body = "<answer>yes</answer>";

    /** Reports the document's text, or "failed" when there was none. */
    static class TextFeed extends Feed {
        final List<String> results = new ArrayList<String>();

        @Override
        public void parseData(InputSource is) {
            String result;
            try {
                // builder is inherited from Feed; an empty or unparsable document lands in the
                // catch and reports failed.
                result = builder.parse(is).getDocumentElement().getTextContent();
            } catch (Exception e) {
                result = "failed";
            }
            results.add(result);
            // As with java.util.Observable, observers hear nothing unless setChanged comes first.
            setChanged();
            notifyObservers(result);
        }
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A GET with no body and no header logs as GET, an empty form and null, matching the
            // second check of the POST test.
            requests.add(exchange.getRequestMethod() + " " + form + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Post-decrement: with failuresLeft at 2, the first two requests get 500 and the third
            // gets 200.
            int status = failuresLeft-- > 0 ? 500 : 200;
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    static void waitFor(List<?> list, int size) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s. The exact-size assert also fails when too many
        // results arrive.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void retriesUpToMaxLoadErrorsThenGivesUpWithAnEmptyDocument() throws Exception {
        TextFeed feed = new TextFeed();
        feed.setUrl(url());
        feed.setMaxLoadErrors(2);
        failuresLeft = 2;
        // With two load errors allowed and two failures queued, the feed retries twice and the
        // third request succeeds, so there are three requests and the text yes.
        feed.startFeed();
        waitFor(feed.results, 1);
        assertEquals("yes", feed.results.get(0));
        assertEquals(3, requests.size());
        assertTrue(feed.hasDataLoaded());

        TextFeed failing = new TextFeed();
        failing.setUrl(url());
        failing.setMaxLoadErrors(1);
        failuresLeft = 100;
        requests.clear();
        // One allowed error against endless failures means two requests. parseData still runs with
        // no usable document and reports failed, and hasDataLoaded stays false.
        failing.startFeed();
        waitFor(failing.results, 1);
        assertEquals("failed", failing.results.get(0));
        assertEquals(2, requests.size());
        assertFalse(failing.hasDataLoaded());
    }

    @Test
    public void postsItsFormUntilClearedAndSendsBasicAuthorization() throws Exception {
        TextFeed feed = new TextFeed();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("email", "a@example.com"));
        feed.setPostData(form);
        feed.setUrl(url());
        feed.setHTTPAuthorization("user", "secret");
        feed.startFeed();
        waitFor(feed.results, 1);
        // Cleared only after the first result, so the first load has already sent the POST with
        // the header.
        feed.clearPostData();
        feed.setHTTPAuthorization(null, null);
        feed.startFeed();
        waitFor(feed.results, 2);
        assertEquals("POST email=a%40example.com Basic dXNlcjpzZWNyZXQ=", requests.get(0));
        assertEquals("GET  null", requests.get(1));
    }

    @Test
    public void aFailedLoadFallsBackToTheLastGoodResponseInTheCache() throws Exception {
        TextFeed feed = new TextFeed();
        feed.setUrl(url());
        feed.setCache(RuntimeEnvironment.getApplication(), true);
        feed.startFeed();
        waitFor(feed.results, 1);
        body = "<answer>changed</answer>";
        failuresLeft = 100;
        // Every request now fails, so the delivered text comes from the cached first answer, not
        // from the changed body.
        feed.startFeed();
        waitFor(feed.results, 2);
        assertEquals("yes", feed.results.get(1));
        assertTrue(feed.hasDataLoaded());
    }

    @Test
    public void aStoppedFeedDeliversNothing() throws Exception {
        TextFeed feed = new TextFeed();
        feed.stopFeed();
        feed.setUrl(url());
        feed.setUpdateInterval(1);
        feed.startFeed();
        waitFor(feed.results, 1);
        feed.stopFeed();
        // Waits 1.5 s and drains the main looper; a reload after stopFeed would have added a
        // second result.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, feed.results.size());
    }
}
