package com.renvolia.framework.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvolia.framework.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

/**
 * A document loaded over HTTP (Apache HttpClient) on a background thread, once or every update
 * interval, and handed to the subclass's parseData on the main thread. The subclass parses and
 * notifies its observers itself.
 *
 * A load is tried up to 1 + maxLoadErrors times. When every try fails, the last good response
 * from the cache (setCache) is used, then fallbackData(); with none of them parseData gets an empty
 * document, so that the subclass still reports the failure to its observers. hasDataLoaded() tells
 * whether the last delivery had data.
 */
public abstract class Feed extends Observable {

    /** Pause between two tries of one load. */
    protected static final int RETRY_DELAY_MS = 1000;

    protected DocumentBuilder builder;

    /** True once a delivery with data has been parsed. */
    public boolean dataParsed = false;

    private volatile boolean dataLoaded = false;
    private String url;
    private int updateInterval = -1;
    private int maxLoadErrors = 0;
    private int loadTimeout = 30000;
    private List<NameValuePair> postData;
    private String username;
    private String password;
    private Context cacheContext;
    private int generation = 0;
    private Thread thread;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Feed() {
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract void parseData(InputSource is);

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Seconds between loads; -1 loads once.
     */
    public void setUpdateInterval(int seconds) {
        this.updateInterval = seconds;
    }

    /**
     * Failed tries tolerated per load before the feed gives up on the network.
     */
    public void setMaxLoadErrors(int maxLoadErrors) {
        this.maxLoadErrors = maxLoadErrors;
    }

    public void setLoadTimeout(int ms) {
        this.loadTimeout = ms;
    }

    /**
     * With cache on, every good response is kept under the app's cache directory and used when
     * the network fails.
     */
    public void setCache(Context context, boolean useCache) {
        this.cacheContext = useCache ? context.getApplicationContext() : null;
    }

    /**
     * Form values to POST instead of a GET. They stay until clearPostData().
     */
    public void setPostData(List<NameValuePair> postData) {
        this.postData = postData == null ? null : new ArrayList<NameValuePair>(postData);
    }

    public void clearPostData() {
        this.postData = null;
    }

    /**
     * HTTP basic authentication; a null user sends none.
     */
    public void setHTTPAuthorization(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public boolean hasDataLoaded() {
        return dataLoaded;
    }

    /**
     * Starts loading on a new thread, stopping any load already running.
     */
    public synchronized void startFeed() {
        final int gen = ++generation;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(gen);
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Safe on a feed that never started; a stopped feed can start again.
     */
    public synchronized void stopFeed() {
        generation++;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Parses the cached response, if there is one, on the calling thread.
     */
    public boolean loadFromCache() {
        byte[] data = readCache();
        if (data == null) {
            return false;
        }
        deliver(data);
        return true;
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    private void loop(final int gen) {
        while (isCurrent(gen)) {
            byte[] data = null;
            for (int attempt = 0; attempt <= maxLoadErrors && isCurrent(gen); attempt++) {
                try {
                    data = download(url, postData, username, password, loadTimeout);
                    break;
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName() + " load " + (attempt + 1) + " failed: " + url + ": " + e);
                    if (attempt < maxLoadErrors && !sleep(RETRY_DELAY_MS)) {
                        return;
                    }
                }
            }
            if (!isCurrent(gen)) {
                return;
            }
            if (data != null) {
                writeCache(data);
            } else {
                data = readCache();
                if (data == null) {
                    data = fallbackData();
                }
            }
            final byte[] delivered = data;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(gen)) {
                        deliver(delivered);
                    }
                }
            });
            if (updateInterval < 0 || !sleep(updateInterval * 1000L)) {
                return;
            }
        }
    }

    private void deliver(byte[] data) {
        dataLoaded = data != null;
        parseData(new InputSource(new ByteArrayInputStream(data == null ? new byte[0] : data)));
        if (data != null) {
            dataParsed = true;
        }
    }

    private static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * What to parse when neither the network nor the cache has data; none here.
     */
    protected byte[] fallbackData() {
        return null;
    }

    /**
     * Loads the URL and returns the body of a 2xx response; anything else throws.
     */
    protected byte[] download(String url, List<NameValuePair> postData, String username, String password, int timeoutMs) throws IOException {
        if (url == null) {
            throw new IOException("no URL");
        }
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeoutMs)
                .setSocketTimeout(timeoutMs)
                .build();
        HttpRequestBase request;
        if (postData != null) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
            request = post;
        } else {
            request = new HttpGet(url);
        }
        if (username != null) {
            request.addHeader("Authorization", basicAuthorization(username, password));
        }
        try (CloseableHttpClient client = HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(SOCKET_FACTORIES))
                .setDefaultRequestConfig(config)
                .build();
             CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        }
    }

    /**
     * http, and https through the platform's TLS with host name checks. (The client's own TLS
     * factory is left out: its classes clash with Android's copies of org.apache.http.conn.ssl.)
     */
    private static final Registry<ConnectionSocketFactory> SOCKET_FACTORIES = RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory())
            .register("https", new ConnectionSocketFactory() {
                @Override
                public Socket createSocket(HttpContext context) throws IOException {
                    return PlainConnectionSocketFactory.getSocketFactory().createSocket(context);
                }

                @Override
                public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                            InetSocketAddress local, HttpContext context) throws IOException {
                    Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(timeout, socket, host, remote, local, context);
                    SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                            .createSocket(plain, host.getHostName(), remote.getPort(), true);
                    SSLParameters parameters = tls.getSSLParameters();
                    parameters.setEndpointIdentificationAlgorithm("HTTPS");
                    tls.setSSLParameters(parameters);
                    tls.startHandshake();
                    return tls;
                }
            })
            .build();

    protected static String basicAuthorization(String username, String password) {
        String credentials = username + ":" + (password == null ? "" : password);
        return "Basic " + android.util.Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    private File cacheFile() {
        if (cacheContext == null || url == null) {
            return null;
        }
        return new File(new File(cacheContext.getCacheDir(), "feeds"), Integer.toHexString(url.hashCode()));
    }

    private byte[] readCache() {
        File file = cacheFile();
        try {
            return file != null && file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void writeCache(byte[] data) {
        File file = cacheFile();
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            Log.e("cache write failed: " + e);
        }
    }
}
