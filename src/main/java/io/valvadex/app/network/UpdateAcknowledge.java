/*
 * Acknowledges one event history record by posting its id, an email and a message with the API key
 * header. Any completed call counts as success; the reply is returned as a plain Object and
 * ignored.
 */
package io.valvadex.app.network;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public class UpdateAcknowledge extends AbstractRestAPI {

    /**
     * The PascalCase field names are the body's JSON keys, and Email and Message match the keys
     * GetAcknowledgedList reads back.
     */
    @SuppressWarnings("unused")
    static class Request {
        private int EventHistoryId;
        private String Email;
        private String Message;
    }

    private String apiKey;

    private Request request;

    public UpdateAcknowledge(final String apiKey, final int eventHistoryId, final String email, final String message) {
        this.apiKey = apiKey;

        request = new Request();
        request.EventHistoryId = eventHistoryId;
        request.Email = email;
        request.Message = message;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        boolean bResult = false;
        final Command command = restAdapter.create(Command.class);
        
        try {
            command.query(apiKey, request);
            // Reached only when the server answered with a 2xx status and the reply parsed,
            // because Retrofit reports HTTP and network failures as RetrofitError.
            bResult = true;
        } catch (RetrofitError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }


    interface Command {
        @POST("/v1?updateAcknowledge")
        Object query(@Header("X-Api-Key") final String api_key, @Body final Request request);
    }
}
