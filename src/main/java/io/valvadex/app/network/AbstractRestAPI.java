/*
 * Base for each server call in this package. A subclass stores its inputs, implements SendInternal
 * to create its Retrofit interface from the given RestAdapter and run one request, and keeps any
 * result for its own getter. send runs that request on the calling thread, while sendAsync runs it
 * on a new thread and reports through ResponseListener. Both read the endpoint from the api_url
 * string resource through MainApp's context, and both turn any exception thrown by SendInternal
 * into a false result.
 */
package io.valvadex.app.network;

import android.util.Base64;

import com.squareup.okhttp.OkHttpClient;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public abstract class AbstractRestAPI {

    /**
     * Callback for sendAsync. It runs on the worker thread, not on the thread that called
     * sendAsync, so UI work must be handed to the main thread.
     */
    public interface ResponseListener {
        void onResponse(final AbstractRestAPI api, final boolean bResult);
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Blocks the caller for the whole request, which can take up to the 120-second connect and
     * read timeouts set on this OkHttp client.
     */
    public boolean send() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(120, TimeUnit.SECONDS);

        Boolean bResult = false;

        String api_url = MainApp.getContext().getResources().getString(R.string.api_url);

        final RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient(okHttpClient)).setEndpoint(api_url).build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.BASIC);

        try {
            bResult = SendInternal(restAdapter);
        } catch (Exception e) {
            bResult = false;
        }

        return bResult;
    }

    public void sendAsync(final ResponseListener listener) {
        final AbstractRestAPI api = this;

        final Thread trd = new Thread(new Runnable() {
            @Override
            public void run() {

                String api_url = MainApp.getContext().getResources().getString(R.string.api_url);

                // Unlike send, this adapter is built without the configured OkHttp client, so
                // Retrofit picks its own client and the 120-second timeouts do not apply.
                final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                        api_url).build();
                restAdapter.setLogLevel(RestAdapter.LogLevel.BASIC);

                boolean bResult = false;

                try {
                    bResult = SendInternal(restAdapter);
                } catch (Exception e) { }

                // The listener gets false both when SendInternal returns false and when it throws.
                // With a null listener the outcome is simply dropped.
                if (listener != null) {
                    listener.onResponse(api, bResult);
                }
            }
        });

        trd.start();
    }

    protected abstract boolean SendInternal(final RestAdapter restAdapter);


    /**
     * Uses reflection to put the runtime subclass's own declared fields, not inherited ones, into
     * a JSON object, then Base64-encodes its default-charset bytes with the URL_SAFE flag. If a
     * field read or put throws, the exception is printed and the JSON built so far is still
     * encoded.
     */
    protected String getDataBase64String() {
        JSONObject js = new JSONObject();

        try {
            for (final Field f : this.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                final String name = f.getName();
                final Object value = f.get(this);

                js.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        final String szJsonData = js.toString();
        return Base64.encodeToString(szJsonData.getBytes(), Base64.URL_SAFE);
    }
}
