/*
 * Fetches feed data with OkHttp and hands it to subclasses as a stream. download builds a GET, or
 * a form POST when post data is given, and adds basic credentials when a username is given. It
 * returns the body bytes. parseData(InputSource) unwraps the byte stream into the subclass's
 * parseData(InputStream).
 */
package com.renvolia.framework.model.okhttp3;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

/**
 * The OkHttp twin of com.renvolia.framework.model.Feed: the same loading, retries, cache and
 * observers, with the response handed to parseData as a stream.
 */
public abstract class Feed extends com.renvolia.framework.model.Feed {

    /**
     * One client serves every feed; the per-call copies built from it share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public abstract void parseData(InputStream is);

    @Override
    public final void parseData(InputSource is) {
        // This method is final, so subclasses implement only the stream form.
        parseData(is.getByteStream());
    }

    @Override
    protected byte[] download(String url, List<NameValuePair> postData, String username, String password, int timeoutMs) throws IOException {
        if (url == null) {
            throw new IOException("no URL");
        }
        Request.Builder request = new Request.Builder().url(url);
        if (postData != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : postData) {
                form.add(pair.getName(), pair.getValue());
            }
            // An empty list still sends a POST, with an empty form.
            request.post(form.build());
        }
        if (username != null) {
            request.header("Authorization", basicAuthorization(username, password));
        }
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        try (Response response = timed.newCall(request.build()).execute()) {
            // Any status outside 200–299 fails, for example with "HTTP 404".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() == null ? new byte[0] : response.body().bytes();
        }
    }
}
