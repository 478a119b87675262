/*
 * Fetches the details of one host by its guid with a GET carrying the API key header, and keeps
 * the parsed ServerData for getResult.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.ServerData;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class HostInformation extends AbstractRestAPI {

    private ServerData serverData;

    private String apiKey;
    private String hostGuid;

    public HostInformation(final String apiKey, final String hostGuid) {
        this.apiKey = apiKey;
        this.hostGuid = hostGuid;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        final Command command = restAdapter.create(Command.class);

        boolean bResult = false;
        try {
            // Any exception, including an HTTP error status, makes the send fail and leaves
            // serverData as it was.
            this.serverData = command.query(apiKey, hostGuid);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Null until a send has succeeded.
     */
    public ServerData getResult() {
        return serverData;
    }

    interface Command {
        @GET("/v1/host/{guid}")
        ServerData query(@Header("X-Api-Key") final String api_key, @Path("guid") final String host_guid);
    }
}
