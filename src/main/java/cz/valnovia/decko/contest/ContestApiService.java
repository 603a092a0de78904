/*
 * Package-private service for two contest operations: submitting a contest code and loading
 * contest code hashes. Both are posted as AMF JSON messages through a Retrofit proxy built from
 * ContestApi. Each method hands Helper.executeRequest a lambda that gets the active session. That
 * lambda builds the request data, including the session token, wraps it in an AmfMessage named
 * after the operation, and returns the proxy's Call. The typed response data then goes through
 * createResult to become the method's return value.
 */
package cz.valnovia.decko.contest;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.core.DpSession;

import java.util.logging.Logger;

import java8.util.Objects;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ApiCallContextNotRequired
final class ContestApiService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(ContestApiService.class.getName());
    /**
     * Built once per service instance from the ContestApi interface by createApiProxy, which comes
     * from AbstractDpService.
     */
    private final ContestApi proxy = createApiProxy(ContestApi.class);

    ContestApiService() {
    }

    /**
     * Returns whether the response status is OK, after touchSession marks the session as used;
     * unlike loadContestHashCodes, it passes null instead of an exception factory to
     * executeRequest.
     */
    boolean submitContestCode(@NonNull DpSession dpSession, boolean test, @NonNull String contestCode, String sourceCode) {
        return Helper.executeRequest("submitContestCode", dpSession, activeSession -> {
            // The test flag goes out as true or null, never false; requireNonNull throws
            // NullPointerException before any call when the active session has no token.
            AmfMessage<SubmitContestCodeRequestData> request =
                    AmfMessage.of("submitContestCode",
                            SubmitContestCodeRequestData.builder()
                                    .contestCode(contestCode)
                                    .sourceCode(sourceCode)
                                    .test(test ? true : null)
                                    .token(Objects.requireNonNull(activeSession.getToken()))
                                    .build());
            // Hands the Call back to executeRequest without executing it here.
            return proxy.submitContestCodeRequest(request);
        }, log, true, null)
                .touchSession()
                .createResult((data, session) -> data.getStatus().isOk());
    }

    /**
     * Asks for the hash codes linked to sourceCode, with an optional tag. The factory given to
     * executeRequest turns a failed response's data into an UnsatisfiedApiResponseException with a
     * fixed message.
     */
    ContestHashCodes loadContestHashCodes(@NonNull DpSession dpSession, @NonNull String sourceCode, Integer tag) {
        return Helper.executeRequest("contestHashCodes", dpSession, activeSession -> {
            AmfMessage<ContestHashCodesRequestData> request =
                    AmfMessage.of("contestHashCodes",
                            ContestHashCodesRequestData.builder()
                                    .sourceCode(sourceCode)
                                    .tag(tag)
                                    .token(Objects.requireNonNull(activeSession.getToken()))
                                    .build());
            return proxy.contestHashCodesRequest(request);
        }, log, true,
                data -> new UnsatisfiedApiResponseException(data, "Can not get contest code hashes."))
                .createResult((data, session) -> {
                    // Marks the session as used before returning the payload; submitContestCode
                    // does the same through touchSession().
                    session.touch();
                    return data.getContestHashCodes();
                });
    }

    // GETTING CONTEST CODE HASHES

    interface ContestApi {
        /**
         * Both operations post to this same path; only the operation name in the AmfMessage and
         * the payload type differ between them.
         */
        @POST("rest/Contest/amfJson")
        Call<AmfMessage<ContestHashCodesResponseData>> contestHashCodesRequest(@Body AmfMessage<ContestHashCodesRequestData> request);

        @POST("rest/Contest/amfJson")
        Call<AmfMessage<BaseResponseData>> submitContestCodeRequest(@Body AmfMessage<SubmitContestCodeRequestData> request);
    }

    @Getter
    @Setter
    @ToString
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    static class ContestHashCodesRequestData extends BaseRequestData {

        @Expose private String sourceCode;
        /**
         * Boxed so that a missing tag is sent as null.
         */
        @Expose private Integer tag;
    }

    /**
     * Adds the contestHashCodes payload to the status fields inherited from BaseResponseData.
     */
    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    static class ContestHashCodesResponseData extends BaseResponseData {

        @Expose private ContestHashCodes contestHashCodes;
    }

    // SUBMITTING CONTEST CODE

    @Getter
    @Setter
    @ToString
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    static class SubmitContestCodeRequestData extends BaseRequestData {

        @Expose private String contestCode;
        @Expose private String sourceCode;
        /**
         * Boxed Boolean so that submitContestCode can send null instead of false.
         */
        @Expose private Boolean test;
    }
}
