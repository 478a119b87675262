/*
 * Loads one page of events for a whole organisation, in the same way as Event but keyed by
 * organisation instance number instead of host guid. The constructor stores the paging values in
 * the request body. SendInternal posts it to the organisation's event-list path with the API key
 * header, and getResult returns the parsed list after a successful send.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.AlertData;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class EventList extends AbstractRestAPI {

    private List<AlertData> alertDataList;
    private String apiKey;
    private String orgInstanceNumber;

    private Request request;

    public EventList(final String apiKey, final String orgInstanceNumber, final int pageIndex, final int pageSize) {
        this.apiKey = apiKey;
        this.orgInstanceNumber = orgInstanceNumber;

        request = new Request();
        request.page_index = pageIndex;
        request.page_size = pageSize;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        final Command command = restAdapter.create(Command.class);

        boolean bResult = false;
        try {
            // Success only means the call returned and parsed, and the list may still be empty.
            // Any exception is printed and leaves the earlier list in place.
            alertDataList = command.query(apiKey, orgInstanceNumber, request);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Returns null until a send has succeeded. After a failed send it still holds the page from
     * the last successful one.
     */
    public List<AlertData> getResult() {
        return alertDataList;
    }

    interface Command {
        @POST("/v1/org/{org_instance_number}/event-list")
        List<AlertData> query(@Header("X-Api-Key") final String api_key,
                              @Path("org_instance_number") final String org_instance_number,
                              @Body final Request request);
    }

    static class Request {
        private int page_index;
        private int page_size;
    }
}
