/*
 * Fetches the most recent event of one host with a GET to its last-event path, carrying the API
 * key header. The event is kept for getResult.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.AlertData;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class LatestEvent extends AbstractRestAPI {

    private AlertData alertData;

    private String apiKey;
    private String guid;

    public LatestEvent(final String apiKey, final String guid) {
        this.apiKey = apiKey;
        this.guid = guid;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        final Command command = restAdapter.create(Command.class);

        // Starts true; only the error branches change it.
        boolean bResult = true;
        try {
            alertData = command.query(apiKey, guid);
        } catch (RetrofitError error) {
            error.printStackTrace();

            // A 404 is taken to mean the host has no event yet. An empty AlertData is stored and
            // the send succeeds, so callers get an object rather than null in that case. Other
            // statuses, and failures with no response, give false.
            if( error.getResponse() != null && error.getResponse().getStatus() == 404 ) {
            	alertData = new AlertData();
            	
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

    public AlertData getResult() {
        return alertData;
    }

    interface Command {
        @GET("/v1/host/{guid}/last-event")
        AlertData query(@Header("X-Api-Key") final String api_key, @Path("guid") final String guid);
    }
}
