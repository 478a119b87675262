/*
 * Asks the server for the acknowledgement entries of one event history record, one page at a time.
 * The constructor packs the id and paging values into a body whose PascalCase field names become
 * the JSON keys. SendInternal posts it with the API key header and stores the reply. The three
 * getters read only the first entry of resources, returning null when no reply has been stored or
 * the array is empty.
 */
package io.valvadex.app.network;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public class GetAcknowledgedList extends AbstractRestAPI {

    /**
     * One acknowledgement entry. UpdateTime stays as the server's raw string and is never parsed.
     */
    @SuppressWarnings("unused")
    static class ResultInternal {
        private int id;
        private String Message;
        private String UpdateTime;
        private String Email;
    }

    /**
     * total_num is filled from the reply, but no getter exposes it.
     */
    @SuppressWarnings("unused")
    static class Result {
        private int total_num;
        private ResultInternal[] resources;
    }

    private String apiKey;

    @SuppressWarnings("unused")
    static class Request {
        private int EventHistoryId;
        private int PageIndex;
        private int PageSize;
    }

    private Request request;
    private Result result;

    public GetAcknowledgedList(final String apiKey, final int eventHistoryId, final int pageIndex, final int pageSize) {
        this.apiKey = apiKey;

        request = new Request();
        request.EventHistoryId = eventHistoryId;
        request.PageIndex = pageIndex;
        request.PageSize = pageSize;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        boolean bResult = false;

        final Command command = restAdapter.create(Command.class);

        try {
            // result is replaced only on success, so a failed call keeps any earlier reply.
            this.result = command.query(apiKey, request);
            bResult = true;
        } catch (RetrofitError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Example: a reply with three entries yields the first entry's Message, and a reply with zero
     * entries yields null.
     */
    public String getMessage() {
        return (this.result != null && this.result.resources.length > 0) ? this.result.resources[0].Message : null;
    }

    public String getUpdateTime() {
        return (this.result != null && this.result.resources.length > 0) ? this.result.resources[0].UpdateTime : null;
    }

    public String getEmail() {
        return (this.result != null && this.result.resources.length > 0) ? this.result.resources[0].Email : null;
    }

    interface Command {
        /**
         * The operation is named in the query string after /v1 rather than in the path itself.
         */
        @POST("/v1?getAcknowledgedList")
        Result query(@Header("X-Api-Key") final String api_key, @Body final Request request);
    }
}
