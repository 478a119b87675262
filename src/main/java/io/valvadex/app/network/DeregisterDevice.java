/*
 * Removes a device registration on the server. The constructor copies the token and device type
 * out of the UpdateDeviceData. SendInternal posts them with the API key header and returns the
 * server's own result flag.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.UpdateDeviceData;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public class DeregisterDevice extends AbstractRestAPI {

    private String apiKey;
    private Request request;

    /**
     * Only the token and type are read from data, once, here. A null data throws at this point,
     * before any request is made.
     */
    public DeregisterDevice(final String apiKey, final UpdateDeviceData data) {
        this.apiKey = apiKey;

        request = new Request();

        request.device_token = data.getDevice_token();
        request.device_type = data.getDevice_type();
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        boolean bResult = false;

        final Command command = restAdapter.create(Command.class);

        try {
            final Response response = command.query(apiKey, request);
            // Success depends on the reply's result field, not only on the call completing. A
            // reply without that field leaves it false, so the send reports failure.
            bResult = response.result;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    static class Request {
        private String device_token;
        private String device_type;
    }

    static class Response {
        private boolean result;
    }

    interface Command {
        @POST("/v1/account/deregister-device")
        Response query(@Header("X-Api-Key") final String api_key, @Body final Request request);
    }
}
