/*
 * Fetches one page of an organisation's contacts. The constructor fixes the request at page 0 with
 * 100 entries. SendInternal posts that as the JSON body to the organisation's user-list path with
 * the API key header, and getResult returns the list after a successful send.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.ContactData;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class ContactList extends AbstractRestAPI {

    /**
     * Null until a send succeeds. A failed send leaves the previous value in place, because the
     * assignment is skipped when the call throws.
     */
    private List<ContactData> contactDataList;

    private String apiKey;
    private String orgInstanceNumber;

    private Request request;

    public ContactList(final String apiKey, final String orgInstanceNumber) {
        this.apiKey = apiKey;
        this.orgInstanceNumber = orgInstanceNumber;

        // The paging values have no setter, so this class only ever asks for the first 100
        // contacts.
        request = new Request();
        request.page_index = 0;
        request.page_size = 100;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {
        final Command command = restAdapter.create(Command.class);

        boolean bResult = false;
        try {
            contactDataList = command.query(apiKey, orgInstanceNumber, request);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public List<ContactData> getResult() {
        return contactDataList;
    }

    interface Command {
        @POST("/v1/org/{org_instance_number}/user-list")
        List<ContactData> query(@Header("X-Api-Key") final String api_key,
                                @Path("org_instance_number") final String org_instance_number,
                                @Body final Request request);
    }

    /**
     * The field names become the JSON keys of the request body, so renaming them changes what the
     * server receives.
     */
    static class Request {
        private int page_index;
        private int page_size;
    }
}
