/*
 * Wraps the user-profile HTTP endpoints: password login, registration, profile update and removal,
 * the password-reset email, nick availability and the school class list. Login, registration,
 * update, removal and the reset email go through executeRequest. Each passes a lambda that builds
 * an AmfMessage, puts the session token into the request data, and calls the Retrofit proxy;
 * createResult then turns the response data into a boolean or a UserProfile. The nick check and
 * school class list call the proxy directly and turn IOException and non-200 codes into exceptions
 * themselves. The nested classes are the request and response bodies, and every request type gets
 * its token through the BaseRequestData builder.
 */
package cz.valnovia.decko.user;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.api.Gender;
import cz.valnovia.decko.api.GuiNotification;
import cz.valnovia.decko.api.RegistrationForm;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.BaseResponseData;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.ServerOrClientErrorException;
import cz.valnovia.decko.common.exception.ServerUnreachableException;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.core.DpContextContainer;
import cz.valnovia.decko.core.DpSession;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import java8.util.Objects;
import java8.util.Optional;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import lombok.extern.java.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import static cz.valnovia.decko.api.GuiNotification.StatusEnum.ERROR;
import static cz.valnovia.decko.common.Helper.executeRequest;
import static cz.valnovia.decko.common.amf.AmfMessage.of;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * User Profile API Service
 * All API calls not requires context
 */
@Log
@ApiCallContextNotRequired
class UserProfileApiService extends AbstractDpService {

    /**
     * Built once per service instance by the inherited createApiProxy and shared by every request
     * method below, so all calls use the same Retrofit interface.
     */
    private final UserProfileApi proxy = createApiProxy(UserProfileApi.class);

    /**
     * Call login request and mark the session as password authenticated on success
     */
    boolean login(@NonNull DpSession dpSession, @NonNull String login, @NonNull String password) {
        // The same string names both the executeRequest call and the AmfMessage operation; the
        // token is read inside the lambda, so a session without a token fails with
        // NullPointerException before the proxy is called.
        return executeRequest("login", dpSession, session -> {
            final AmfMessage<LoginRequestData> amfMessageRequest = of(
                    "login",
                    LoginRequestData.builder()
                            .login(login)
                            .password(password)
                            .token(Objects.requireNonNull(session.getToken()))
                            .build()
            );
            // Uses the Token endpoint; the response is parsed into LoginResponseData, whose
            // getStatus decides success.
            return proxy.loginRequest(amfMessageRequest);
        }, log, true, null)
                .createResult((responseData, session) -> {
                    // Unlike the other methods, login does not chain touchSession; the session is
                    // touched and marked PASSWORD only when the status is OK, so a failed login
                    // leaves it as it was.
                    final boolean loginSuccess = responseData.getStatus().isOk();
                    if (loginSuccess) {
                        session.touch();
                        session.setAuthMethod(DpSession.AuthMethod.PASSWORD);
                    }
                    return loginSuccess;
                });
    }

    /**
     * Returns a profile or throws, never null: any non-OK status becomes
     * UnsatisfiedApiResponseException carrying the response data.
     */
    @Nonnull
    UserProfile createNewProfile(@NonNull DpSession dpSession, @NonNull RegistrationForm form) {
        // The form's gender, school class and both consent flags are copied as they are; the form
        // is not validated here.
        return executeRequest("createUserProfile", dpSession, session -> {
            final AmfMessage<CreateUserProfileRequestData> amfMessageRequest = of(
                    "createUserProfile",
                    CreateUserProfileRequestData.builder()
                            .login(form.getLogin())
                            .nick(form.getNick())
                            .password(form.getPassword())
                            .email(form.getEmail())
                            .gender(form.getGender())
                            .schoolClass(form.getSchoolClass())
                            .newsletterSubscribe(form.isNewsletterSubscribe())
                            .personalInfoAgreement(form.isPersonalInfoAgreement())
                            .token(Objects.requireNonNull(session.getToken()))
                            .build()
            );
            return proxy.createNewProfileRequest(amfMessageRequest);
        }, log, true, null)
                .touchSession()
                .createResult((responseData, session) -> {
                    if (responseData.getStatus().isOk()) {
                        // The profile is built from the form, not from the response, and its first
                        // constructor argument is left null.
                        return new UserProfile(null, form.getLogin(), form.getNick(), form.getGender());
                    } else {
                        throw new UnsatisfiedApiResponseException(responseData, "User registration failed.");
                    }
                });
    }

    /**
     * Request for sending password to user through the email
     */
    boolean forgottenPasswordRequest(@NonNull DpSession dpSession, @NonNull String userEmail) {
        // Returns true only when the response has no code and an OK status; a response with a code
        // is reported to the GUI and yields false instead of throwing.
        return executeRequest("forgottenPasswordSendEmail", dpSession, session -> {
            final AmfMessage<ForgottenPasswordRequestData> amfMessageRequest = of(
                    "forgottenPasswordSendEmail",
                    ForgottenPasswordRequestData.builder()
                            .email(userEmail)
                            .token(Objects.requireNonNull(session.getToken()))
                            .build()
            );
            return proxy.forgottenPasswordRequest(amfMessageRequest);
        }, log, true, null)
                .touchSession()
                .createResult((responseData, session) -> {
                    // A present code is treated as an error even if the status would read OK; the
                    // check on code comes before the status.
                    if (responseData.getCode() == null) {
                        return responseData.getStatus().isOk();
                    } else {
                        // The GUI notification uses the response subcode as its code; when the
                        // response has no message, the fixed default text is shown.
                        getAppState().notifyGui(GuiNotification.builder()
                                .code(responseData.getSubcode())
                                .message(defaultString(responseData.getMessage(),"Při odeslání emailu zapomenutého hesla došlo k chybě."))
                                .status(ERROR)
                                .build()
                        );
                        return false;
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    private boolean forgottenPasswordRequest_(@NonNull String email) {
        final Call<ResponseBody> responseCall = proxy.forgottenPasswordRequest(email);
        try {
            final Response<ResponseBody> response = responseCall.execute();
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    return Boolean.TRUE.equals(DpContextContainer.getGson().fromJson(response.body().string(), Boolean.class));
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    final Map<String, Object> errorBody = DpContextContainer.getGson().fromJson(response.errorBody().string(), Map.class);
                    Optional.ofNullable(errorBody)
                            .map(m -> m.get("message"))
                            .filter(o -> o instanceof String)
                            .map(String.class::cast)
                            .ifPresent(message -> getAppState().notifyGui(GuiNotification.builder()
                                    .code("forgottenPasswordRequestError")
                                    .message(message)
                                    .status(ERROR)
                                    .build()
                            ));
                    return false;
                default:
                    String message = String.format("HTTP error [%d]: API call forgottenPassword: %s", response.code(), response.message());
                    log.log(Level.SEVERE, message);
                    throw new ServerOrClientErrorException(response);
            }
        } catch (IOException e) {
            final String message = String.format("Connect exception: API call forgottenPassword: %s", e.getMessage());
            log.log(Level.SEVERE, message);
            throw new ServerUnreachableException(message, e);
        }
    }

    /**
     * Update logged user profile credentials
     */
    @Nonnull
    UserProfile updateProfile(@NonNull DpSession dpSession, @NonNull String password, @NonNull RegistrationForm form) {
        // The user's current password goes into currentPassword, while form.getPassword() is sent
        // as the new password.
        return executeRequest("updateUserProfile", dpSession, session -> {
            final AmfMessage<UpdateUserProfileRequestData> amfMessageRequest = of(
                    "updateUserProfile",
                    UpdateUserProfileRequestData.builder()
                            .login(form.getLogin())
                            .nick(form.getNick())
                            .currentPassword(password)
                            .password(form.getPassword())
                            .email(form.getEmail())
                            .newsletterSubscribe(form.isNewsletterSubscribe())
                            .token(Objects.requireNonNull(session.getToken()))
                            .build()
            );
            // The update request has no gender field; the returned profile takes it from the form.
            return proxy.updateProfileRequest(amfMessageRequest);
        }, log, true, null)
                .touchSession()
                .createResult((responseData, session) -> {
                    // As with registration, a non-OK status throws UnsatisfiedApiResponseException
                    // rather than returning a value.
                    if (responseData.getStatus().isOk()) {
                        return new UserProfile(null, form.getLogin(), form.getNick(), form.getGender());
                    } else {
                        throw new UnsatisfiedApiResponseException(responseData, "User update failed.");
                    }
                });
    }

    /**
     * Remove user profile from system
     */
    @Nonnull
    boolean terminateProfile(@NonNull DpSession dpSession, @NonNull String password) {
        // The request carries only the password and token; which profile is removed is not named
        // in the body.
        return executeRequest("terminateUserProfile", dpSession, session -> {
            final AmfMessage<TerminateUserProfileRequestData> amfMessageRequest = of(
                    "terminateUserProfile",
                    TerminateUserProfileRequestData.builder()
                            .password(password)
                            .token(Objects.requireNonNull(session.getToken()))
                            .build()
            );
            return proxy.terminateProfileRequest(amfMessageRequest);
        }, log, true, null)
                .touchSession()
                .createResult((responseData, session) -> {
                    // The result is either true or an exception; no path returns false.
                    if (responseData.getStatus().isOk()) {
                        return true;
                    } else {
                        throw new UnsatisfiedApiResponseException(responseData, "User profile termination failed.");
                    }
                });
    }

    /**
     * Check user nick is free
     */
    boolean checkNickIsFree(@NonNull String nick) {
        // Sends the nick as a query parameter on a GET and needs no session or token.
        final Call<ResponseBody> responseCall = proxy.checkNickIsFreeRequest(nick);
        try {
            final Response<ResponseBody> response = responseCall.execute();
            // Only HTTP 200 counts as an answer; every other code is logged at SEVERE and thrown
            // as ServerOrClientErrorException.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // The body is parsed by the shared Gson as a JSON string, and the nick is free
                // only when it equals "OK"; any other value, including null, gives false.
                return "OK".equals(DpContextContainer.getGson().fromJson(response.body().string(), String.class));
            } else {
                final String message = String.format("HTTP error [%d]: API call checkNickIsFree: %s", response.code(), response.message());
                log.log(Level.SEVERE, message);
                throw new ServerOrClientErrorException(response);
            }
        } catch (IOException e) {
            // An IOException from executing the call or from reading the body becomes
            // ServerUnreachableException, with the original as its cause.
            final String message = String.format("Connect exception: API call checkNickIsFree: %s", e.getMessage());
            log.log(Level.SEVERE, message);
            throw new ServerUnreachableException(message, e);
        }
    }

    /**
     * Load school class list synchronously.
     */
    List<SchoolClass> getSchoolClassList() {
        // Runs synchronously on the calling thread through Call.execute.
        final Call<List<SchoolClass>> call = proxy.schoolClassListRequest();
        final Response<List<SchoolClass>> response;
        // Only the network call sits in the try, so only transport failures map to
        // ServerUnreachableException; status handling follows separately.
        try {
            response = call.execute();
        } catch (IOException e) {
            final String message = String.format("Connect exception: API call schoolClassList: %s", e.getMessage());
            log.log(Level.SEVERE, message);
            throw new ServerUnreachableException(message, e);
        }

        if (response.code() != HttpURLConnection.HTTP_OK) {
            final String message = String.format("HTTP error [%d]: API call schoolClassList: %s", response.code(), response.message());
            log.log(Level.SEVERE, message);
            throw new ServerOrClientErrorException(response);
        }

        // The list is returned as Retrofit's converter produced it.
        return response.body();
    }

    /**
     * User profile API proxy
     */
    interface UserProfileApi {

        /**
         * Login is the only operation on the Token endpoint.
         */
        @POST("rest/Token/amfJson")
        Call<AmfMessage<LoginResponseData>> loginRequest(@Body AmfMessage<LoginRequestData> message);

        /**
         * Registration, update, removal and the AMF reset email all post to the same Profile
         * endpoint; they differ only in the body type and the operation name their callers pass to
         * AmfMessage.of.
         */
        @POST("rest/Profile/amfJson")
        Call<AmfMessage<BaseResponseData>> createNewProfileRequest(@Body AmfMessage<CreateUserProfileRequestData> message);

        @POST("rest/Profile/amfJson")
        Call<AmfMessage<BaseResponseData>> updateProfileRequest(@Body AmfMessage<UpdateUserProfileRequestData> message);

        @POST("rest/Profile/amfJson")
        Call<AmfMessage<BaseResponseData>> terminateProfileRequest(@Body AmfMessage<TerminateUserProfileRequestData> message);

        @POST("rest/Profile/amfJson")
        Call<AmfMessage<BaseResponseData>> forgottenPasswordRequest(@Body AmfMessage<ForgottenPasswordRequestData> message);

        /**
         * A form-encoded overload of forgottenPasswordRequest that sends the email as a plain form
         * field; Java picks between the two overloads by argument type.
         */
        @FormUrlEncoded
        @POST("dp/prihlasit/zapomenute-heslo/poslat-email")
        Call<ResponseBody> forgottenPasswordRequest(@Field("email") String email);

        /**
         * Returns the raw body so checkNickIsFree can parse and compare the string itself.
         */
        @GET("rest/UserProfileResource/isNickFree")
        Call<ResponseBody> checkNickIsFreeRequest(@Query("nick") String nick);

        /**
         * Retrofit's converter turns the JSON array into SchoolClass objects directly.
         */
        @GET("rest/Profile/schoolClassList")
        Call<List<SchoolClass>> schoolClassListRequest();

    }

    /**
     * Login request entity
     */
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    static class LoginRequestData extends BaseRequestData {

        @Expose
        private String login;

        @Expose
        private String password;

    }

    /**
     * Login response entity
     */
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    @Data
    static class LoginResponseData extends BaseResponseData {

        /**
         * Returned by faultToString for every failed login, whatever the server actually reported.
         */
        private static final String FAULT_MESSAGE = "Session is dead or username with password not resolved.";

        @Override
        @Nonnull
        public StatusEnum getStatus() {
            // The status is worked out once from the status string and cached in the inherited
            // field; for example "logged in" gives OK, while any other string, including null,
            // gives FAIL.
            if (status == null) {
                status = "logged in".equals(getStatusString()) ? Optional.of(StatusEnum.OK) : Optional.of(StatusEnum.FAIL);
            }
            // After the first call the cached Optional is always present, so get() does not throw.
            return status.get();
        }

        @Override
        @Nonnull
        public String faultToString() {
            return FAULT_MESSAGE;
        }

    }

    /**
     * User profile create request entity
     */
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    @ToString
    static class CreateUserProfileRequestData extends BaseRequestData {

        @Expose
        private String login;

        @Expose
        private String nick;

        @Expose
        private String password;

        @Expose
        private String email;

        /**
         * Gender and schoolClass appear only in the create request; the update request has
         * neither.
         */
        @Expose
        private Gender gender;

        @Expose
        private Integer schoolClass;

        /**
         * Primitive booleans, so an unset flag is sent as false and not left out.
         */
        @Expose
        private boolean newsletterSubscribe;

        @Expose
        private boolean personalInfoAgreement;

    }

    /**
     * User profile update request entity
     */
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    @ToString
    static class UpdateUserProfileRequestData extends BaseRequestData {

        /**
         * Holds the password the user types to confirm the change, kept apart from the new
         * password field.
         */
        @Expose
        private String currentPassword;

        @Expose
        private String login;

        @Expose
        private String nick;

        @Expose
        private String password;

        @Expose
        private String email;

        /**
         * Primitive, so false is sent when the caller does not set it.
         */
        @Expose
        private boolean newsletterSubscribe;

    }

    /**
     * User profile terminate request entity
     */
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    @ToString
    static class TerminateUserProfileRequestData extends BaseRequestData {

        /**
         * The only field besides the inherited token, used as confirmation for removal.
         */
        @Expose
        private String password;

    }

    /**
     * User password forgotten request entity
     */
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    @ToString
    static class ForgottenPasswordRequestData extends BaseRequestData {

        /**
         * The address that receives the reset email; the token comes from the BaseRequestData
         * builder.
         */
        @Expose
        private String email;

    }

}
