/*
 * Queries the ServerStatus endpoint for the application version and the server's current time.
 * Both methods wrap a token-only BaseRequestData in an AmfMessage named after the operation and
 * run it through Helper.executeRequest. They then call touchSession() and map the typed response
 * with createResult.
 */
package cz.valnovia.decko.core;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;

import java.util.Date;
import java.util.logging.Logger;

import java8.util.Objects;

import javax.annotation.Nonnull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ApiCallContextNotRequired
final class ServerStatusApiService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(ServerStatusApiService.class.getName());
    private final ServerApi proxy = createApiProxy(ServerApi.class);

    /**
     * Takes the version field of the getAppStatus response, which is 0 when the server omits it.
     */
    long getAppVersion(@NonNull final DpSession dpSession) {
        return Helper.executeRequest("getAppStatus", dpSession, currentSession -> {
            // A session without a token throws NullPointerException here before any request is
            // sent.
            AmfMessage<BaseRequestData> amfDataRequest = AmfMessage.of("getAppStatus", new BaseRequestData(Objects.requireNonNull(currentSession.getToken())));
            return proxy.getAppStatusRequest(amfDataRequest);
        }, log, true, apiResponse -> new UnsatisfiedApiResponseException(apiResponse, "Getting application status failed.")
            ).touchSession().createResult((apiResponse, currentSession) -> apiResponse.getVersion());
    }

    /**
     * Differs from getAppVersion in passing false instead of true to executeRequest and in
     * wrapping the result.
     */
    @Nonnull
    ServerStatus getServerStatus(@NonNull final DpSession dpSession) {
        return Helper.executeRequest("getServerStatus", dpSession, currentSession -> {
            AmfMessage<BaseRequestData> amfDataRequest = AmfMessage.of("getServerStatus", new BaseRequestData(Objects.requireNonNull(currentSession.getToken())));
            return proxy.getServerStatusRequest(amfDataRequest);
        }, log, false, apiResponse -> new UnsatisfiedApiResponseException(apiResponse, "Getting server status failed.")
            ).touchSession().createResult((apiResponse, currentSession) -> new ServerStatus(new Date(apiResponse.getNow())));
    }

    /**
     * Both calls post to the same URL and are told apart only by the operation name in the
     * AmfMessage.
     */
    interface ServerApi {

        @POST("rest/ServerStatus/amfJson")
        Call<AmfMessage<AppStatusResponseData>> getAppStatusRequest(@Body AmfMessage<BaseRequestData> request);

        @POST("rest/ServerStatus/amfJson")
        Call<AmfMessage<ServerStatusResponseData>> getServerStatusRequest(@Body AmfMessage<BaseRequestData> request);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class AppStatusResponseData extends BaseResponseData {

        /**
         * Primitive long, so an absent field stays 0 after Gson deserialization instead of
         * becoming null.
         */
        @Expose
        private long version;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class ServerStatusResponseData extends BaseResponseData {

        @Expose
        private long now;
    }
}
