/*
 * Fetches every host of an organisation with a GET carrying the API key header. The reply is an
 * object whose hosts array SendInternal wraps into the list that getResult returns.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.ServerData;

import java.util.Arrays;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class HostList extends AbstractRestAPI {

    private List<ServerData> serverDataList;

    private String apiKey;
    private String orgInstanceNumber;

    /**
     * Only hosts is mapped, so the JSON converter ignores any other keys in the reply.
     */
    @SuppressWarnings("unused")
    static class Response {
        private ServerData[] hosts;
    }

    public HostList(final String apiKey, final String orgInstanceNumber) {
        this.apiKey = apiKey;
        this.orgInstanceNumber = orgInstanceNumber;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        final Command command = restAdapter.create(Command.class);

        boolean bResult = false;
        try {
            final Response response = command.query(apiKey, orgInstanceNumber);
            // Arrays.asList gives a fixed-size view backed by the array, so callers can't add or
            // remove entries. If the reply has no hosts key the array is null, asList throws, and
            // the catch turns that into a false result.
            this.serverDataList = Arrays.asList(response.hosts);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public List<ServerData> getResult() {
        return serverDataList;
    }

    interface Command {
        @GET("/v1/org/{org_instance_number}/host-list")
        Response query(@Header("X-Api-Key") final String api_key, @Path("org_instance_number") final String org_instance_number);
    }
}
