/*
 * Reads a host's alert thresholds with a GET to its alert path, carrying the API key in a header.
 * The query string fixes the items to agent_ping, cpu_idle, memory_pused and disk_pused. The
 * parsed AlertSettings is kept for getResult.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.AlertSettings;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class GetAlertSettings extends AbstractRestAPI {

    private AlertSettings alertSettings;

    private String apiKey;
    private String guid;

    public GetAlertSettings(final String apiKey, final String guid) {
        this.apiKey = apiKey;
        this.guid = guid;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        // Starts true so that a normal reply counts as success; only the catch branches lower it.
        boolean bResult = true;

        final Command command = restAdapter.create(Command.class);

        try {
            alertSettings = command.query(apiKey, guid);
        } catch (RetrofitError error) {
            error.printStackTrace();

            // A 404 counts as success with alertSettings left unchanged, so after a first send
            // getResult can return null even though send returned true. Other HTTP statuses, and
            // failures with no response at all, give false.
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

    public AlertSettings getResult() {
        return alertSettings;
    }

    interface Command {
        @GET("/v1/host/{guid}/alert?Item=agent_ping,cpu_idle,memory_pused,disk_pused")
        AlertSettings query(@Header("X-Api-Key") final String api_key, @Path("guid") final String guid);
    }
}
