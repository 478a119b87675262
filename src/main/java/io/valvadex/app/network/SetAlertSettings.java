/*
 * Saves a host's alert thresholds by posting the given AlertSettings, wrapped under a Rules key,
 * to the host's alert path with the API key header. The reply body is never read; only whether the
 * call completes decides the result.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.AlertSettings;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class SetAlertSettings extends AbstractRestAPI {

    static class Request {
        /**
         * This capitalised field name is the JSON key that wraps the settings in the body.
         */
        private AlertSettings Rules;
    }

    private String apiKey;
    private String guid;

    private Request request;

    public SetAlertSettings(final String apiKey, final String guid, final AlertSettings alertSettings) {
        this.apiKey = apiKey;
        this.guid = guid;

        request = new Request();
        request.Rules = alertSettings;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {
        // Starts true; only the error branches change it.
        boolean bResult = true;

        final Command command = restAdapter.create(Command.class);

        try {
            command.query(apiKey, guid, request);
        } catch (RetrofitError error) {
            error.printStackTrace();

            // A 404 is still reported as success, the same rule GetAlertSettings follows, so a
            // caller can't tell it from a saved change. Other statuses, and failures without a
            // response, give false.
            if( error.getResponse() != null && error.getResponse().getStatus() == 404 ) {
                bResult = true;
            } else {
                bResult = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    interface Command {
        /**
         * The trailing slash is part of the path that is sent.
         */
        @POST("/v1/host/{guid}/alert/")
        Object query(@Header("X-Api-Key") final String api_key, @Path("guid") final String guid, @Body final Request request);
    }
}
