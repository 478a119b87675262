/*
 * Loads one page of events for a single host, identified by guid. The page index and size passed
 * to the constructor go into the JSON body of a POST to the host's event path, with the API key in
 * a header. A successful send stores the returned list for getResult.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.AlertData;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class Event extends AbstractRestAPI {

    private List<AlertData> alertDataList;

    private String apiKey;
    private String guid;

    private Request request;

    public Event(final String apiKey, final String guid, final int pageIndex, final int pageSize) {
        this.apiKey = apiKey;
        this.guid = guid;

        request = new Request();
        request.page_index = pageIndex;
        request.page_size = pageSize;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        final Command command = restAdapter.create(Command.class);

        boolean bResult = false;
        try {
            // Any failure, network or parsing, is printed and leaves alertDataList as it was. That
            // is null if no earlier send succeeded.
            alertDataList = command.query(apiKey, guid, request);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public List<AlertData> getResult() {
        return alertDataList;
    }

    /**
     * Serialised as the request body. page_index and page_size are sent exactly as passed, with no
     * range check.
     */
    static class Request {
        private int page_index;
        private int page_size;
    }

    interface Command {
        @POST("/v1/host/{guid}/event")
        List<AlertData> query(@Header("X-Api-Key") final String api_key,
                              @Path("guid") final String guid,
                              @Body final Request request);
    }
}
