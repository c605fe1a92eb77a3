/*
 * Fetches resources over HTTP through a CacheManager, turning each GET into a conditional request
 * that carries the cached ETag and storing every 200 body with its ETag. The two-argument
 * getStream makes the network round trip. The maxAge overload first serves cached data when the
 * entry's meta file is younger than maxAge milliseconds, and the drawable and string helpers build
 * on that overload. Each request uses a new DefaultHttpClient, which is shut down before the
 * method returns.
 */
package com.lorvetec.androidapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvetec.androidapp.NetworkException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class CachingRestClient {

    /**
     * Ages are in milliseconds: one hour is 3600000, three hours 10800000, and three days 72 ×
     * 3600000 = 259200000.
     */
    public static final int AGE_1_HOUR = 3600000;
    public static final int AGE_3_HOURS = 3 * AGE_1_HOUR;
    public static final int AGE_3_DAYS = 259200000;
    
    private static final String TAG = "CachingRestClient";

    private Context mContext;
    private CacheManager mManager;
    private HttpHost mHost;
    /**
     * inScaled false keeps decoded bitmaps at their pixel size instead of scaling them for screen
     * density.
     */
    private BitmapFactory.Options mBitmapOptions;
    private String mUserAgent = "PWAndroidApp/0.1";

    public CachingRestClient(Context c, String hostUrl, int hostPort, String userAgent) {
        mContext = c;
        mManager = new CacheManager(c);
        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inScaled = false;
        mHost = new HttpHost(hostUrl, hostPort);
        if (userAgent != null) {
            mUserAgent = userAgent;
        }
    }

    public CacheManager getManager() {
        return mManager;
    }

    /**
     * Returns null for any status other than 200 or 304, and for a 304 whose body was never
     * stored.
     */
    public InputStream getStream(String url, boolean useCompression) throws NetworkException {
        HttpGet get = new HttpGet(url);
        HttpProtocolParams.setUserAgent(get.getParams(), mUserAgent);
        if (useCompression) {
            get.addHeader("Accept-Encoding", "gzip");
        }

        String ourEtag = mManager.getEtag(url);
        if (ourEtag != null) {
            get.addHeader("If-None-Match", ourEtag);
        }

        HttpClient client = new DefaultHttpClient();

        try {
            Log.v(TAG, "HTTP GET: " + url);
            HttpResponse response;
            if (url.startsWith("http://")) {
                response = client.execute(get);
            } else {
                response = client.execute(mHost, get);
            }

            int code = response.getStatusLine().getStatusCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // The server accepted the cached ETag, so the stored body is returned, or null if
                // only the meta file was saved.
                return mManager.getData(url);
            } else if (code == HttpURLConnection.HTTP_OK) {
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                // Decompression follows the response header rather than useCompression, since the
                // server decides the encoding.
                if (response.getFirstHeader("Content-Encoding") != null
                        && response.getFirstHeader("Content-Encoding").getValue().equals("gzip")) {
                    is = new GZIPInputStream(is);
                }

                // The body is read fully into memory because the finally block shuts the
                // connection down before the caller reads, and the same bytes go both to the cache
                // and to the caller.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                Streams.copy(is, os);
                byte[] buf = os.toByteArray();

                // Responses without an ETag are stored under the placeholder "---", which later
                // requests send as If-None-Match.
                String etag = "---";
                if (response.getFirstHeader("ETag") != null) {
                    etag = response.getFirstHeader("ETag").getValue();
                }
                mManager.set(url, etag, new ByteArrayInputStream(buf));
                return new ByteArrayInputStream(buf);
            } else {
                Log.w(TAG, "GET failed, HTTP code " + code);
                // Only the meta file is written, with ETag "xxx". This refreshes the entry's
                // timestamp, so a later maxAge call inside the window returns any existing body,
                // or null, without making a request.
                mManager.set(url, "xxx", null);
                return null;
            }
        } catch (ClientProtocolException e) {
            throw new NetworkException("IO error while executing HTTP request (1)", e);
        } catch (IOException e) {
            throw new NetworkException("IO error while executing HTTP request (2)", e);
        } finally {
            // Runs on every path, including returns and exceptions, so each call releases its own
            // client.
            client.getConnectionManager().shutdown();
        }
    }

    public InputStream getStream(String url, boolean useCompression, int maxAge) throws NetworkException {
        // A maxAge of 0 or less always goes to the network, still as a conditional request using
        // the ETag.
        if (maxAge > 0 && mManager.isReasonablyFresh(url, maxAge)) {
            return mManager.getData(url);
        }
        return getStream(url, useCompression);
    }
    /**
     * @param uri the URI
     * @return the drawable
     */
    public Drawable getDrawable(String uri, int maxAge) throws NetworkException {
        // Uses the cache-first overload without compression, decoding with the unscaled bitmap
        // options.
        Bitmap bm =  BitmapFactory.decodeStream(getStream(uri, false, maxAge),
                null, mBitmapOptions);
        return new BitmapDrawable(mContext.getResources(), bm);
    }
    
    public Drawable getDrawable(String uri) throws NetworkException {
       return getDrawable(uri, 0); 
    }
    
    public String getString(String url) throws NetworkException {
        return getString(url, 0);
    }
    /**
     * @param uri the URL
     * @return the string, or null if no data could be fetched
     */
    public String getString(String uri, int maxAge) throws NetworkException {
        try {
            InputStream is = getStream(uri, true, maxAge);
            // A failed request's null stream becomes a null string rather than an exception; text
            // responses ask for gzip.
            return is == null ? null : Streams.convertStreamToString(is);
        } catch (IOException e) {
            throw new NetworkException("IO error while executing HTTP request (4)", e);
        }
    }

}
