/*
 * Wraps the back end's token endpoint, creating, querying and killing session tokens through three
 * POST calls to one URI. Each method passes Helper.executeRequest an operation name, the session
 * (or none), a factory that builds the AMF request, and a factory that builds an
 * UnsatisfiedApiResponseException from a bad response. On success the response is mapped to a
 * DpSessionImpl or a status. Each response class reports OK or ERROR from its own fields by
 * overriding getStatus.
 */
package cz.valnovia.decko.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;

import java.io.Serializable;
import java.util.Date;
import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;

import javax.annotation.Nonnull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ApiCallContextNotRequired
public final class SessionApiService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(SessionApiService.class.getName());

    private final SessionTokenApi proxy = createApiProxy(SessionTokenApi.class);


    @Nonnull
    DpSessionImpl createSession(@NonNull String appUuid) {
        // No session is passed here because none exists yet, and the token is requested from the
        // app UUID alone.
        return Helper.executeRequest(
                "createToken",
                null,
                session -> proxy.createTokenRequest(AmfMessage.of(
                        "createToken",
                        new CreateTokenRequestData(appUuid)
                )),
                log, false,
                responseData -> new UnsatisfiedApiResponseException(responseData, "Can not get new session token.")
        ).createResult((response, session) -> {
            // When the server sends no creation timestamp, the current time is used. The same Date
            // becomes both created and lastTouch, e.g. a timestamp of 1000 yields a session
            // created and last touched at epoch millisecond 1000.
            Date created = Optional.ofNullable(response.flashvars.getCreatedTimestamp())
                    .map(Date::new)
                    .orElseGet(Date::new);
            return DpSessionImpl
                    .builder()
                    .token(response.getToken())
                    .status(DpSession.Status.alive)
                    .ticket(response.flashvars.getTicket())
                    .created(created)
                    .lastTouch(created)
                    .build();
        });
    }

    @Nonnull
    DpSession.Status getTokenStatus(@NonNull DpSession dpSession) {
        return Helper.executeRequest(
                "getStatus",
                dpSession,
                session -> proxy.getTokenStatusRequest(AmfMessage.of(
                        "getStatus",
                        new BaseRequestData(Objects.requireNonNull(session.getToken()))
                )),
                log, true,
                responseData -> new UnsatisfiedApiResponseException(responseData, "Can not get session token status.")
        ).createResult((response, session) -> {
            DpSessionImpl sessionImpl = (DpSessionImpl) session;
            // valueOf needs an exact constant name, so a status string matching no
            // DpSession.Status constant throws IllegalArgumentException.
            DpSession.Status status = DpSession.Status.valueOf(response.getTokenStatus());
            sessionImpl.setStatus(status);
            // The stored status is updated for every answer, but only an alive answer refreshes
            // the last-touch time.
            if (status == DpSession.Status.alive) {
                session.touch();
            }
            return status;
        });
    }

    void killSession(@NonNull DpSession dpSession) {
        Helper.executeRequest(
                "killToken",
                dpSession,
                session -> {
                    ((DpSessionImpl) session).setStatus(DpSession.Status.dead);
                    // The local status is set to dead inside the request factory, before the
                    // request is sent, so a failed kill call still leaves the session dead.
                    return proxy.killTokenRequest(AmfMessage.of(
                            "killToken",
                            new BaseRequestData(Objects.requireNonNull(session.getToken()))
                    ));
                },
                log, false,
                responseData -> new UnsatisfiedApiResponseException(responseData, "Can not kill session token.")
        );
    }


    interface SessionTokenApi {

        /**
         * All three calls post to this one URI, differing only in the operation name and body they
         * wrap.
         */
        String TOKEN_URI = "rest/Token/amfJson";

        @POST(TOKEN_URI)
        Call<AmfMessage<CreateTokenResponseData>> createTokenRequest(@Body AmfMessage<CreateTokenRequestData> requestData);

        @POST(TOKEN_URI)
        Call<AmfMessage<TokenStatusResponseData>> getTokenStatusRequest(@Body AmfMessage<BaseRequestData> requestData);

        /**
         * Killing a token reuses the status response type, though killSession ignores its content.
         */
        @POST(TOKEN_URI)
        Call<AmfMessage<TokenStatusResponseData>> killTokenRequest(@Body AmfMessage<BaseRequestData> requestData);

    }


    static class CreateTokenRequestData implements Serializable {

        @Expose
        String appUuid;

        public CreateTokenRequestData(String appUuid) {
            this.appUuid = appUuid;
        }

    }


    @Data
    @EqualsAndHashCode(callSuper = true)
    static class TokenStatusResponseData extends BaseResponseData {

        @Expose
        private String tokenStatus;

        @Nonnull
        @Override
        public StatusEnum getStatus() {
            // Success depends only on whether a token status is present, whatever its value.
            return tokenStatus != null ? StatusEnum.OK : StatusEnum.ERROR;
        }

    }


    @Data
    @EqualsAndHashCode(callSuper = true)
    static class CreateTokenResponseData extends BaseResponseData {

        @Expose
        FlashVars flashvars;

        String getToken() {
            // Yields null rather than throwing when flashvars or its token is missing.
            return getStatus().isOk() ? flashvars.token : null;
        }

        @Nonnull
        @Override
        public StatusEnum getStatus() {
            return flashvars != null && flashvars.token != null ? StatusEnum.OK : StatusEnum.ERROR;
        }

        @Data
        private static class FlashVars {

            @Expose
            String        token;
            @Expose
            @SerializedName("sessionCreatedTimestamp")
            Long          createdTimestamp;
            @Expose
            @SerializedName("sessionTicket")
            Long          ticket;

        }

    }

}
