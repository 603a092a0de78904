/*
 * Wraps a remote app-state store with four operations: list the saved slots, load one named
 * resource from a slot, save a slot with metadata and named resources, and remove a slot. Each
 * operation builds an AmfMessage named after the remote operation and carrying the session token,
 * then sends it through the shared Retrofit proxy inside executeRequest. A factory passed to
 * executeRequest turns an unsatisfied response into an UnsatisfiedApiResponseException, and every
 * operation then calls touchSession on the result. Request types extend BaseRequestData, which
 * holds the token, and response types extend BaseResponseData.
 */
package cz.valnovia.decko.user;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.core.DpSession;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import java8.util.function.Function;
import java8.util.stream.StreamSupport;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

import org.apache.commons.codec.binary.Base64;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import static cz.valnovia.decko.common.Helper.executeRequest;
import static java8.util.Objects.requireNonNull;
import static java8.util.Optional.ofNullable;

@ApiCallContextNotRequired
class StoredAppStateApiService extends AbstractDpService {

  private static final Logger log = Logger.getLogger(StoredAppStateApiService.class.getName());

  /**
   * The proxy is created once, when the service is constructed, by the base class's
   * createApiProxy, and all four operations send their calls through it.
   */
  private final StoredAppStateApi proxy = createApiProxy(StoredAppStateApi.class);

  /**
   * Returns the deserialized slots list as it is; nothing here replaces a missing list with an
   * empty one.
   */
  List<StoredAppSlot> getStoredAppSlotList(@NonNull DpSession dpSession) {
    return executeRequest("getAppStates", dpSession, session -> {
      // requireNonNull makes a session without a token fail with NullPointerException before any
      // message is built or sent; the other operations use the same check.
      AmfMessage<BaseRequestData> message = AmfMessage.of("getAppStates", new BaseRequestData(requireNonNull(session.getToken())));

      return proxy.getAppStatesRequest(message);

    }, log, true, data -> new UnsatisfiedApiResponseException(data, "Can not get stored app states."))
        .touchSession()
        .createResult((data, session) -> data.getSlots());
  }

  <T> T loadStoredAppData(@NonNull DpSession dpSession, int slotNumber, @NonNull String resourceName, @NonNull Function<byte[], T> decoder) {
    // The operation name appears twice, once for executeRequest and once inside the message, and
    // both copies use the same string.
    return executeRequest("loadAppState", dpSession, session -> {
      AmfMessage<LoadStoredAppStateRequestData> message = AmfMessage.of("loadAppState", LoadStoredAppStateRequestData.builder()
          .slotNumber(slotNumber)
          .resourceName(resourceName)
          .token(requireNonNull(session.getToken()))
          .build());

      return proxy.loadAppStateRequest(message);

    }, log, true, data -> new UnsatisfiedApiResponseException(data, "Load app state failed."))
        .touchSession()
        .createResult((data, session) -> ofNullable(data.getState())
                                              .map(state -> state.getBytes(StandardCharsets.UTF_8))
                                              .map(Base64::decodeBase64)
                                              .map(decoder::apply)
                                              .orElse(null));
  }

  /**
   * Each map entry becomes one AppStateResource holding the key and the value, in the map's
   * iteration order. An empty map sends an empty resource list. Values are not encoded here; they
   * go to the serializer as they are.
   */
  void saveStoredAppSlot(@NonNull DpSession dpSession, int slotNumber, @NonNull Object metaData, @NonNull Map<String, Serializable> data) {
    List<SaveStoredAppStateRequestData.AppStateResource> resources = new ArrayList<>();

    StreamSupport.stream(data.entrySet()).forEach(entry -> {
      String resourceName = entry.getKey();
      Serializable resourceData = entry.getValue();

      resources.add(new SaveStoredAppStateRequestData.AppStateResource(resourceName, resourceData));
    });

    // The response body is not used; a failed save shows up only through the exception factory.
    executeRequest("saveAppState", dpSession, session -> {
      AmfMessage<SaveStoredAppStateRequestData> message = AmfMessage.of("saveAppState", SaveStoredAppStateRequestData.builder()
          .slotNumber(slotNumber)
          .metaData(metaData)
          .data(resources)
          .token(requireNonNull(session.getToken()))
          .build());

      return proxy.saveAppStateRequest(message);

    }, log, true, responseData -> new UnsatisfiedApiResponseException(responseData, "Save app state failed."))
        .touchSession();
  }

  void removeStoredAppSlot(@NonNull DpSession dpSession, int slotNumber) {
    executeRequest("removeAppState", dpSession, session -> {
      AmfMessage<RemoveStoredAppStateRequestData> message = AmfMessage.of("removeAppState", RemoveStoredAppStateRequestData.builder()
          .slotNumber(slotNumber)
          .token(requireNonNull(session.getToken()))
          .build());

      return proxy.removeAppStateRequest(message);

    }, log, true, data -> new UnsatisfiedApiResponseException(data, "Remove app state failed."))
        .touchSession();
  }

  @Data
  @EqualsAndHashCode(callSuper = true)
  public static class StoredAppStatesResponseData extends BaseResponseData {

    @Expose private List<StoredAppSlot> slots;
  }

  @Data
  @EqualsAndHashCode(callSuper = true)
  @NoArgsConstructor
  @AllArgsConstructor
  @SuperBuilder
  static class LoadStoredAppStateRequestData extends BaseRequestData {

    @Expose
    private int slotNumber;

    @Expose
    private String resourceName;
  }

  @Data
  @EqualsAndHashCode(callSuper = true)
  static class LoadStoredAppStateResponseData extends BaseResponseData {

    @Expose private String state;
  }

  @Data
  @EqualsAndHashCode(callSuper = true)
  @SuperBuilder
  static class SaveStoredAppStateRequestData extends BaseRequestData {

    @Expose
    private int slotNumber;

    @Expose private Object metaData;

    /**
     * Builder.Default keeps the list empty rather than null when a builder never sets data.
     */
    @Expose
    @Builder.Default
    private List<AppStateResource> data = new ArrayList<>();


    @Data
    public static class AppStateResource {

      @Expose
      private String name;

      @Expose
      private Object state;

      public AppStateResource(String name, Object state) {
        this.name = name;
        this.state = state;
      }
    }
  }

  @Data
  @EqualsAndHashCode(callSuper = true)
  @NoArgsConstructor
  @AllArgsConstructor
  @SuperBuilder
  static class RemoveStoredAppStateRequestData extends BaseRequestData {

    @Expose
    private int slotNumber;
  }

  /**
   * All four calls post to the same path; the server tells them apart by the operation name inside
   * the AmfMessage, not by the URL.
   */
  interface StoredAppStateApi {
    @POST("rest/AppState/amfJson")
    Call<AmfMessage<StoredAppStatesResponseData>> getAppStatesRequest(@Body AmfMessage<BaseRequestData> data);

    @POST("rest/AppState/amfJson")
    Call<AmfMessage<LoadStoredAppStateResponseData>> loadAppStateRequest(@Body AmfMessage<LoadStoredAppStateRequestData> data);

    @POST("rest/AppState/amfJson")
    Call<AmfMessage<BaseResponseData>> saveAppStateRequest(@Body AmfMessage<SaveStoredAppStateRequestData> data);

    @POST("rest/AppState/amfJson")
    Call<AmfMessage<BaseResponseData>> removeAppStateRequest(@Body AmfMessage<RemoveStoredAppStateRequestData> data);
  }
}
