/*
 * Registers this device with the server. The constructor copies the token, app version, OS
 * version, model, info and type from UpdateDeviceData into a request body, and SendInternal posts
 * it with the API key header. The send succeeds only when the reply's result flag is true.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.UpdateDeviceData;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public class RegisterDevice extends AbstractRestAPI {

    private String apiKey;
    private Request request;

    /**
     * All six values are read once here, so later changes to data are not sent. A null data throws
     * before any request is made.
     */
    public RegisterDevice(final String apiKey, final UpdateDeviceData data) {
        this.apiKey = apiKey;

        request = new Request();

        request.device_token = data.getDevice_token();
        request.app_version = data.getApp_version();
        request.os_version = data.getOs_version();
        request.device_model = data.getDevice_model();
        request.device_info = data.getDevice_info();
        request.device_type = data.getDevice_type();
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        boolean bResult = false;

        final Command command = restAdapter.create(Command.class);

        try {
            final Response response = command.query(apiKey, request);
            // A reply that completes but lacks result, or sets it to false, returns false exactly
            // like a failed call, so the caller can't tell the two apart.
            bResult = response.result;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    /**
     * The field names are the body's JSON keys. With Gson's default settings a null field is left
     * out of the body.
     */
    static class Request {
        private String device_token;
        private String app_version;
        private String os_version;
        private String device_model;
        private String device_info;
        private String device_type;
    }

    static class Response {
        private boolean result;
    }

    interface Command {
        @POST("/v1/account/register-device")
        Response query(@Header("X-Api-Key") final String api_key, @Body final Request request);
    }
}
