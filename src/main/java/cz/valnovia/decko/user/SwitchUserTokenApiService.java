/*
 * Wraps three switch-user token operations against one remote endpoint: creating a token, applying
 * a token, and refreshing the status of a list of tokens. Each method builds an AmfMessage named
 * after the operation, with a request body carrying the client id hash and the session token. It
 * hands a lambda that produces the Retrofit call to Helper.executeRequest, then touches the
 * session and maps the response data to its result. The nested classes are the Gson payloads, and
 * the interface binds each one to a POST call.
 */
package cz.valnovia.decko.user;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.core.DpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ApiCallContextNotRequired
class SwitchUserTokenApiService extends AbstractDpService {
    /**
     * Shared logger passed into every executeRequest call below.
     */
    private static final Logger log = Logger.getLogger(SwitchUserTokenApiService.class.getName());

    /**
     * Built once when the object is constructed, using the superclass factory; all three methods
     * send their calls through this proxy.
     */
    private final SwitchUserTokenApi proxy = createApiProxy(SwitchUserTokenApi.class);

    /**
     * The session token is read inside the lambda, so requireNonNull fails if the session has no
     * token when the request is built. The final argument supplies a factory for an
     * UnsatisfiedApiResponseException that carries the response data.
     */
    @Nonnull
    SwitchUserToken createSwitchUserToken(@NonNull DpSession dpSession, @NonNull String clientIdHash) {
        // Create request
        return Helper.executeRequest("createSwitchUserToken", dpSession, session -> {
            // Create request AMF object
            AmfMessage<CreateSwitchUserTokenRequestData> amfMessage = AmfMessage.of("createSwitchUserToken",
                    CreateSwitchUserTokenRequestData.builder()
                            .secret(clientIdHash)
                            .token(Objects.requireNonNull(session.getToken()))
                            .build());

            // Return request
            return proxy.createSwitchUserTokenRequest(amfMessage);
        }, log, true, responseData -> new UnsatisfiedApiResponseException(responseData,
                "Create switch user token failed."))
                .touchSession()
                .createResult((responseData, session) -> {
                    // The token object comes straight from the response payload and is marked OK
                    // locally before it is returned.
                    SwitchUserToken switchUserToken = responseData.getSwitchUserToken();
                    switchUserToken.setStatus(SwitchUserToken.Status.OK);
                    return switchUserToken;
                });
    }

    /**
     * Unlike the other two methods, this one passes null as the exception factory. Its result is
     * the status that ApplySwitchUserTokenResponseData derives from the response status string.
     */
    @Nonnull
    SwitchUserToken.Status applySwitchUserToken(@NonNull DpSession dpSession,
                                                @NonNull String clientIdHash,
                                                @NonNull SwitchUserToken switchUserToken) {
        // Create request
        return Helper.executeRequest("applySwitchUserToken", dpSession, session -> {
            // Create request AMF object
            AmfMessage<ApplySwitchUserTokenRequestData> amfMessage = AmfMessage.of("applySwitchUserToken",
                    ApplySwitchUserTokenRequestData.builder()
                            .clientIdHash(clientIdHash)
                            .switchUserToken(switchUserToken.getToken())
                            .token(Objects.requireNonNull(session.getToken()))
                            .build());

            // Return request
            return proxy.applySwitchUserTokenRequest(amfMessage);
        }, log, true, null)
                .touchSession()
                .createResult((responseData, session) -> responseData.getTokenStatus());
    }

    @Nonnull
    List<SwitchUserToken> getSwitchUserTokensUpdate(@NonNull DpSession dpSession,
                                                    @NonNull String clientIdHash,
                                                    @NonNull List<SwitchUserToken> switchUserTokens) {
        // An empty list is rejected before any request is built.
        checkArgument(!switchUserTokens.isEmpty(), "Any switch user tokens supplied.");

        // Token strings are collected once, in list order, outside the lambda. The response is
        // matched back to switchUserTokens by index, so this order must be kept.
        String[] switchUserTokensArray = StreamSupport.stream(switchUserTokens)
                .map(SwitchUserToken::getToken)
                .toArray(String[]::new);

        // Create request
        return Helper.executeRequest("updateSwitchUserTokens", dpSession, session -> {
            // Create request AMF object
            AmfMessage<UpdateSwitchUserTokensRequestData> amfMessage = AmfMessage.of("updateSwitchUserTokens",
                    UpdateSwitchUserTokensRequestData.builder()
                            .clientIdHash(clientIdHash)
                            .switchUserTokens(switchUserTokensArray)
                            .token(Objects.requireNonNull(session.getToken()))
                            .build());

            // Return request
            return proxy.updateSwitchUserTokensRequest(amfMessage);
        }, log, true, responseData -> new UnsatisfiedApiResponseException(responseData,
                "Update of switch user tokens failed."))
                .touchSession()
                .createResult((responseData, session) -> {
                    // Element i of the response describes switchUserTokens.get(i).
                    Object[] responseUserTokens = responseData.getSwitchUserTokens();
                    List<SwitchUserToken> userTokens = new ArrayList<>(responseUserTokens.length);
                    for (int i = 0; i < responseUserTokens.length; i++) {
                        Object responseUserToken = responseUserTokens[i];
                        SwitchUserToken userToken = switchUserTokens.get(i);

                        // A Map element is a newly issued token. A replacement object is built
                        // from the map's "login" and "token" entries, keeps the original userId,
                        // and has status OK.
                        if (responseUserToken instanceof Map) {
                            Map tokenMap = (Map) responseUserToken;
                            userToken = new SwitchUserToken((String) tokenMap.get("login"), userToken.getUserId(),
                                    (String) tokenMap.get("token"), SwitchUserToken.Status.OK);
                        } else if (responseUserToken instanceof String) {
                            // A String element is a status name. The original token object is
                            // updated in place, and a string that Status.of does not recognise (it
                            // returns null) drops the entry.
                            SwitchUserToken.Status tokenStatus = SwitchUserToken.Status.of((String) responseUserToken);
                            if (tokenStatus != null) {
                                userToken.setStatus(tokenStatus);
                            } else {
                                userToken = null;
                            }
                        } else {
                            // Any other element, including null (instanceof is false for null),
                            // drops the entry.
                            userToken = null;
                        }

                        // Dropped entries make the result shorter than the input, so result
                        // positions can shift. For example, with input [A, B, C] and an
                        // unrecognised string at position 1, the result is [A, C].
                        if (userToken != null) {
                            userTokens.add(userToken);
                        }
                    }

                    return userTokens;
                });
    }

    /**
     * The session token field is inherited from BaseRequestData and set through the builder's
     * token(...).
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    static class CreateSwitchUserTokenRequestData extends BaseRequestData {
        // User secret hash for validation of token created for specific user
        @Expose
        private String secret;
    }

    /**
     * Holds the token object that createSwitchUserToken returns after setting its status.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    static class CreateSwitchUserTokenResponseData extends BaseResponseData {
        @Expose
        private SwitchUserToken switchUserToken;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    static class ApplySwitchUserTokenRequestData extends BaseRequestData {
        // User secret hash for validation of token created for specific user
        @Expose
        private String clientIdHash;
        // Switch user token
        @Expose
        private String switchUserToken;
    }

    /**
     * Declares no exposed fields and derives everything from the inherited status string.
     * tokenStatus is transient, so it is only a lazily computed cache and is never serialized.
     */
    @ToString
    @EqualsAndHashCode(callSuper = true)
    static class ApplySwitchUserTokenResponseData extends BaseResponseData {
        private transient SwitchUserToken.Status tokenStatus;

        @Nonnull
        public SwitchUserToken.Status getTokenStatus() {
            // Computed on the first call and then cached. An OK status gives Status.OK; otherwise
            // the status string is parsed with Status.of, and an unrecognised or null string
            // becomes UNKNOWN.
            if (tokenStatus == null) {
                if (getStatus() == StatusEnum.OK) {
                    tokenStatus = SwitchUserToken.Status.OK;
                } else {
                    tokenStatus = Optional.ofNullable(SwitchUserToken.Status.of(getStatusString()))
                            .orElse(SwitchUserToken.Status.UNKNOWN);
                }
            }

            return tokenStatus;
        }

        @Nonnull
        @Override
        public StatusEnum getStatus() {
            // The inherited status is an Optional that is filled on the first call and never
            // recomputed. A case-insensitive "ok" gives OK, any other non-null string such as
            // "expired" gives FAIL, and a missing string gives ERROR.
            if (status == null) {
                status = Optional.of(Optional.ofNullable(getStatusString())
                        .map("ok"::equalsIgnoreCase)
                        .map(b -> (b ? StatusEnum.OK : StatusEnum.FAIL))
                        .orElse(StatusEnum.ERROR));
            }

            return status.get();
        }
    }

    /**
     * Carries the token strings in the same order as the list passed to getSwitchUserTokensUpdate.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    static class UpdateSwitchUserTokensRequestData extends BaseRequestData {
        // User secret hash for validation of tokens created for specific user
        @Expose
        private String clientIdHash;
        // Switch user tokens
        @Expose
        private String[] switchUserTokens;
    }

    /**
     * Declared as Object[] because each element may be either a map describing a new token or a
     * status string.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    static class UpdateSwitchUserTokensResponseData extends BaseResponseData {
        @Expose
        private Object[] switchUserTokens;
    }

    /**
     * All three calls POST to the same path; the server tells them apart by the operation name
     * given to AmfMessage.of.
     */
    interface SwitchUserTokenApi {
        @POST("rest/Token/amfJson")
        Call<AmfMessage<CreateSwitchUserTokenResponseData>> createSwitchUserTokenRequest(
                @Body AmfMessage<CreateSwitchUserTokenRequestData> requestData);

        @POST("rest/Token/amfJson")
        Call<AmfMessage<ApplySwitchUserTokenResponseData>> applySwitchUserTokenRequest(
                @Body AmfMessage<ApplySwitchUserTokenRequestData> requestData);

        @POST("rest/Token/amfJson")
        Call<AmfMessage<UpdateSwitchUserTokensResponseData>> updateSwitchUserTokensRequest(
                @Body AmfMessage<UpdateSwitchUserTokensRequestData> requestData);
    }
}
