package io.valvadex.app.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;

/**
 * GET requests to the v2 API. The handler is called back on the thread that made the request.
 * Each request gets its own client: one AsyncHttpClient 1.4.9 shares its HttpContext between
 * concurrent requests, and the charts' requests then fail with "Connection has been shut down".
 */
public class RestApiV2Client {

    public static void get(String path, HashMap<String, String> headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Copies the header map into the array the client takes. An empty map gives an empty
        // array.
        Header[] headerArray = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            headerArray[i++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
        // Always a new client for each call, as the class comment explains. Sharing one client
        // here brings the shutdown errors back.
        new AsyncHttpClient().get(MainApp.getContext(), getAbsoluteUrl(path), headerArray, params, responseHandler);
    }

    private static String getAbsoluteUrl(String path) {
        // path is appended as it is, so it needs its own leading slash unless api_url ends with
        // one.
        return MainApp.getContext().getString(R.string.api_url) + path;
    }
}
