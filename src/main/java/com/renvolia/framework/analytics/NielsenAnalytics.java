package com.renvolia.framework.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renvolia.framework.utils.Log;

import java.net.URL;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The Class NielsenAnalytics.
 */
public class NielsenAnalytics implements Runnable
{
	
	/** The feed running. */
	public boolean feedRunning = false;

	/** The update thread. */
	private Thread updateThread;

	/** The update interval. */
	private int updateInterval = 3000;

	/** The nielsen base url. */
	private String nielsenBaseUrl = null;

	/** The nielsen client id. */
	private String nielsenClientId = null;

	/** The nielsen device id. */
	private String nielsenDeviceId = null;

	/** The nielsen page. */
	private String nielsenPage = null;

	/** The app name. */
	private String appName = null;

	/** The app version. */
	private String appVersion = null;
	
	/** The current payload. */
	private StringBuilder currentPayload = null;
	
	/** The httpclient. */
	private DefaultHttpClient httpclient = null;

	/**
	 * Instantiates a new Nielsen analytics tracker.
	 *
	 * @param _baseUrl the base url
	 * @param _clientId the client id
	 * @param c the context
	 */
	public NielsenAnalytics(final String _baseUrl, final String _clientId, final Context c)
	{
		// Shared buffer, cleared on every getParameters call. It is only filled from the
		// synchronized viewPage.
		currentPayload = new StringBuilder();
		nielsenBaseUrl = _baseUrl;
		nielsenDeviceId = Settings.Secure.getString(c.getContentResolver(),Settings.Secure.ANDROID_ID);
		nielsenClientId = _clientId;
		
		// setup app information
		PackageInfo packageInfo = null;
		try
		{
			// If the package lookup fails, appName and appVersion stay null and appear as the text
			// "null" in the si parameter.
			packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
		} 
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		if (packageInfo != null)
		{
			appName = packageInfo.applicationInfo.packageName;
			appVersion = packageInfo.versionName;
		}
		
		// create http client
		BasicHttpParams params = new BasicHttpParams();
		// 3 s limit to connect and 5 s limit between reads.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		// A pooling manager, as each page view sends from its own thread and several may overlap.
		httpclient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// keep the dispatch thread alive, sleeping on a regular interval
		feedRunning = true;
		// Does no work, only sleeps while feedRunning is true. Interrupts are ignored, so clearing
		// the flag ends the loop after the current sleep.
		while (feedRunning)
		{
			try
			{
				Thread.sleep(updateInterval);
			} catch (InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * Encode param.
	 *
	 * @param s the raw parameter text
	 * @return the encoded string
	 */
	private String encodeParam(final String s)
	{
    	// '%' is stripped first so that the escapes added afterwards survive. Dots become
    	// underscores, not escapes. Example: "a.b c/d" becomes "a_b%20c%2Fd". s must not be null.
    	return s.replace("%","").replace("@", "%40").replace("#", "%23").replace(" ", "%20").replace(":", "%3a").replace(".", "_").replace("/","%2F");	
	}
	
	/**
	 * Gets the parameters.
	 *
	 * @return the parameters
	 */
	private String getParameters()
	{
		currentPayload.setLength(0);
		
		// With appName "com.example", version "1.0" and page "home", the query is
		// "?ci=X&cg=0&si=app_sampleradio-android-com_example-v1_0_%2Fpage%2Fhome&rnd=<millis>&id=<device>".
		currentPayload.append(encodeParam("?ci="+nielsenClientId));
		currentPayload.append("&");
		currentPayload.append(encodeParam("cg=0"));
		currentPayload.append("&");
		currentPayload.append(encodeParam("si=app_sampleradio-android-"+appName+"-v"+appVersion+"_"));
		currentPayload.append(encodeParam("/page/"));
		currentPayload.append(encodeParam(nielsenPage));
		currentPayload.append("&");
		// The timestamp makes each request URL differ. rnd and id are appended without encoding.
		currentPayload.append("rnd="+GregorianCalendar.getInstance().getTimeInMillis());
		currentPayload.append("&");
		currentPayload.append("id="+nielsenDeviceId);
		
		return currentPayload.toString();
	}

	/**
	 * Start dispatch.
	 */
	public synchronized void startDispatch()
	{
		// Only the first call starts the thread. As a daemon thread it does not keep the process
		// alive.
		if (updateThread == null)
		{
			updateThread = new Thread(this);
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	/**
	 * Sends an HTTP GET request on a background thread.
	 *
	 * @param httpUrl the http url
	 */
	public void GET(final String httpUrl)
	{
		// Each call starts its own thread. A null or empty URL is ignored, and any failure,
		// including a malformed URL, is only logged.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (httpUrl != null && httpUrl.length() > 0)
				{
					try
					{
						URL url = new URL(httpUrl);
						HttpGet method = new HttpGet(url.toURI());
						
						HttpResponse response = httpclient.execute(method);
						Header[] headers = response.getAllHeaders();
						for(int nI=0; nI < headers.length; nI++)
						{
							// loop headers
						}
						
						// Consuming the body releases the connection so the shared client can
						// serve the next request.
						response.getEntity().consumeContent();

						List<Cookie> cookies = httpclient.getCookieStore().getCookies();
						if (!cookies.isEmpty())
						{
							for (int i = 0; i < cookies.size(); i++)
							{
							}
						}
					} catch (Exception e)
					{
						Log.e("Exception ["+e+"]");
					}
				}
			}

		}).start();
	} 
	
	/**
	 * View page.
	 *
	 * @param _page the page
	 */
	public synchronized void viewPage(final String _page)
	{
		// update nielsen view
		nielsenPage = _page;
		updateInterval = 3000;
		// The query string starts with "?", so nielsenBaseUrl must not already contain one.
		GET(nielsenBaseUrl+getParameters());
		startDispatch();
	}

}
