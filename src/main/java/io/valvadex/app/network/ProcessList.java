/*
 * Fetches the process list of one host by guid with a GET carrying the API key header, and stores
 * the parsed list for getResult.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.ProcessData;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class ProcessList extends AbstractRestAPI {

    private List<ProcessData> processDataList;

    private String apiKey;
    private String hostGuid;

    public ProcessList(final String apiKey, final String hostGuid) {
        this.apiKey = apiKey;
        this.hostGuid = hostGuid;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        final Command command = restAdapter.create(Command.class);

        boolean bResult = false;
        try {
            // The list is assigned only when the call returns. On any exception it is printed, and
            // the previous list, or null, stays.
            processDataList = command.query(apiKey, hostGuid);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Null until a send has succeeded.
     */
    public List<ProcessData> getResult() {
        return processDataList;
    }

    interface Command {
        @GET("/v1/host/{guid}/process")
        List<ProcessData> query(@Header("X-Api-Key") final String api_key, @Path("guid") final String host_guid);
    }

}
