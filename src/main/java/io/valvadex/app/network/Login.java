/*
 * Signs a user in by posting the id and password as a JSON body, with no API key header, and keeps
 * the returned LoginResultData. On failure it records an ErrorType that separates rejected
 * credentials from connection problems. The caller reads getErrorType after send returns false.
 */
package io.valvadex.app.network;

import io.valvadex.app.models.LoginResultData;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

public class Login extends AbstractRestAPI {
    public enum ErrorType {
        Unknown,
        Network,
        Incorrect
    }

    @SuppressWarnings("unused")
    static class Request {
        private String id;
        private String password;
    }

    private Request request;

    private LoginResultData loginResultData;
    /**
     * Reset to Unknown at the start of every send, so it always describes the latest attempt.
     * After a success it stays Unknown.
     */
    private ErrorType errorType = ErrorType.Unknown;

    public Login(final String userID, final String password) {
        this.request = new Request();
        this.request.id = userID;
        this.request.password = password;
    }

    @Override
    protected boolean SendInternal(RestAdapter restAdapter) {

        boolean bResult = false;
        errorType = ErrorType.Unknown;

        final Command command = restAdapter.create(Command.class);

        try {
            loginResultData = command.query(this.request);
            bResult = true;
        } catch (RetrofitError error) {
            error.printStackTrace();
            // No response means no HTTP reply arrived at all, as with a timeout or no connection.
            if (error.getResponse() == null) {
                errorType = ErrorType.Network;
            } else {
                switch (error.getResponse().getStatus()) {
                    // 401, 403 and 500 are all reported as Incorrect, so a server error during
                    // login is reported the same way as wrong credentials. Every other status
                    // counts as Network.
                    case 401:
                    case 403:
                    case 500:
                        errorType = ErrorType.Incorrect;
                        break;
                    default:
                        errorType = ErrorType.Network;
                        break;
                }
            }
        } catch (Exception e) {
            // Exceptions other than RetrofitError are also reported as Network.
            e.printStackTrace();
            errorType = ErrorType.Network;
        }

        return bResult;
    }

    public LoginResultData getResult() {
        return loginResultData;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    interface Command {
        @POST("/v1/account?login")
        LoginResultData query(@Body final Request request);
    }
}
