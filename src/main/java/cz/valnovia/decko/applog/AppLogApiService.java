/*
 * Sends one application log entry to the backend. putAppLog fills a request with the space,
 * subspace, arbitrary data and the session token, signs it, wraps it in an AMF message and posts
 * it through a Retrofit proxy built from the nested AppLogApi interface. Helper.executeRequest
 * runs that request for the given session, and the answer is reduced to whether the response
 * status counts as ok.
 */
package cz.valnovia.decko.applog;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestSigData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.Signature;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.core.DpSession;

import java.util.logging.Logger;

import java8.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ApiCallContextNotRequired
public class AppLogApiService extends AbstractDpService {

    private final static Logger log = Logger.getLogger(AppLogApiService.class.getName());

    /**
     * Created once in the constructor from the shared Retrofit instance and reused for every call.
     */
    private final AppLogApi proxy;

    public AppLogApiService() {
        this.proxy = createApiProxy(AppLogApi.class);
    }

    boolean putAppLog(@NonNull final DpSession dpSession,
                      @NonNull final String space,
                      @NonNull final String subspace,
                      @NonNull final Object data) {
        return Helper.executeRequest("putAppLog", dpSession, session -> {
            final PutAppLogRequestData requestData = PutAppLogRequestData.builder()
                    .space(space)
                    .subspace(subspace)
                    .data(data)
                    .token(Objects.requireNonNull(session.getToken())).build();
            long ts = System.currentTimeMillis();
            // The hash is computed from the token, the timestamp and the already filled request
            // data, so every payload field must be set before this line; the signature itself is
            // attached only afterwards.
            String hash = Helper.createSig(session.getToken(), ts, requestData);
            requestData.setSignature(Signature.builder().ts(ts).hash(hash).build());
            // The operation name in the AMF wrapper matches the name given to
            // Helper.executeRequest above.
            final AmfMessage<PutAppLogRequestData> message = AmfMessage.of("putAppLog", requestData);
            return proxy.putAppLogRequest(message);
        }, log, true, null)
                .touchSession()
                .createResult((responseData, session) -> responseData.getStatus().isOk());
    }

    /**
     * putAppLog request
     *
     * @param data  Object
     * @param space String
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    static class PutAppLogRequestData extends BaseRequestSigData {

        @Expose
        private Object data;

        @Expose
        private String space;

        @Expose
        private String subspace;

    }

    /**
     * Interface for api invoking.
     */
    interface AppLogApi {

        @POST("rest/Log/amfJson")
        Call<AmfMessage<BaseResponseData>> putAppLogRequest(@Body AmfMessage<PutAppLogRequestData> request);
    }
}
