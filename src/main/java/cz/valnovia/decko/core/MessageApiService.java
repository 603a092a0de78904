/*
 * Sends a typed message with parameters to the server's Message endpoint. sendMessage builds an
 * AMF-wrapped request from the session token and passes it through Helper.executeRequest. The
 * UnsatisfiedApiResponseException factory is used when the response is unsatisfied, and
 * touchSession() is then called on the execution result.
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

import java.util.Map;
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
final class MessageApiService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(MessageApiService.class.getName());
    private final MessageApi proxy = createApiProxy(MessageApi.class);

    /**
     * Returns nothing, so a successful call only takes effect through the result's touchSession().
     */
    void sendMessage(@NonNull final DpSession dpSession, @NonNull final String messageType, @NonNull final Map params) {
        Helper.executeRequest("sendMessage", dpSession, currentSession -> {
            AmfMessage<SendMessageRequestData> amfDataRequest = AmfMessage.of("sendMessage", SendMessageRequestData.builder()
                    .messageTypeUuid(messageType)
                    .params(params)
                    .token(Objects.requireNonNull(currentSession.getToken()))
                    .build());
            return proxy.sendMessageRequest(amfDataRequest);
        }, log, true, apiResponse -> new UnsatisfiedApiResponseException(apiResponse, "Send message failed.")).touchSession();
    }

    interface MessageApi {

        /**
         * The operation name "sendMessage" given to AmfMessage.of selects the server action on
         * this shared amfJson endpoint.
         */
        @POST("rest/Message/amfJson")
        Call<AmfMessage<SendMessageResponseData>> sendMessageRequest(@Body AmfMessage<SendMessageRequestData> request);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @AllArgsConstructor
    @NoArgsConstructor
    static class SendMessageRequestData extends BaseRequestData {

        @Expose
        @SerializedName("messageTypeUiud") // field name as the server expects it
        private String messageTypeUuid;

        /**
         * The raw Map is serialized as is, so its keys and values must be types Gson can write.
         */
        @Expose
        private Map params;
    }

    /**
     * Carries only the fields inherited from BaseResponseData, so callers get no message-specific
     * data back.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    static class SendMessageResponseData extends BaseResponseData {
    }
}
