package cz.valnovia.decko.user;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.Gender;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.api.RegistrationForm;
import cz.valnovia.decko.api.UsersRegister;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.core.Config;
import cz.valnovia.decko.core.ConfigService;
import cz.valnovia.decko.core.DpSession;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.lukhnos.nnio.file.Files;
import org.lukhnos.nnio.file.Path;

/**
 * Provides functionality for work with current user profile.
 */
@Component
public class UserProfileService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(UserProfileService.class.getName());

    @Inject
    private ConfigService configService;

    @Inject
    private SwitchUserTokenService switchUserTokenService;

    private final UserProfileApiService apiService = new UserProfileApiService();

    private final AvatarApiService avatarApiService = new AvatarApiService();


    /**
     * Logs in user profile. If login with another user and {@code updateSwitchToken} is {@code true} then
     * replaces old {@link SwitchUserToken} by newly generated one. If current user is the user for given login
     * and {@code forceLogin} is {@code false}, then password is ignored.
     * If there is no profile for the logged user, then new profile is created.
     *
     * @param updateSwitchToken If login with another user and {@code updateSwitchToken} is {@code true} then
     *                          replaces old {@link SwitchUserToken} by newly generated one.
     * @return {@code false} if user profile could not be activated.
     */
    public boolean login(@NonNull String login, @NonNull String password, boolean updateSwitchToken, boolean forceLogin) {

        requireOnline();

        AppState appState = getAppState();
        UsersRegister usersRegister = appState.getUsersRegister();

        Optional<UserContext> currentUserContext = Optional.ofNullable(usersRegister.currentUserContext());
        boolean loginIsCurrentUser = currentUserContext.map(UserContext::getUserProfile)
                .map(UserProfile::getLogin)
                .map(currentLogin -> currentLogin.equals(login))
                .orElse(false);

        // Skip the server call only for the same login in a password-authenticated session. With
        // another auth method, or forceLogin set, the password is checked again. With no current
        // user, loginIsCurrentUser is false.
        if(!forceLogin && loginIsCurrentUser
                && appState.getSession().getAuthMethod() == DpSession.AuthMethod.PASSWORD) {
            if(log.isLoggable(Level.INFO)) {
                log.log(Level.INFO, String.format("Attempt to login already logged user [%s].", login));
            }
            return true;
        } else {

            if(!apiService.login(appState.getSession(), login, password)) {
                return false;
            }

            if(log.isLoggable(Level.INFO)) {
                log.log(Level.INFO, String.format("User [%s] logged in.", login));
            }

            // Reload the config before reading profile data, because login, nick and gender come
            // from its "player" section.
            Config config = configService.reloadAppConfig(appState.getSession());
            appState.changed();

            // A successful login must leave an authenticated user id in the session; if it is
            // missing, this throws instead of registering a profile under a null id.
            Long id = Objects.requireNonNull(appState.getSession().getAuthenticatedUserId());

            UserContext userContext = usersRegister.getUserContext(id);
            if(userContext == null) {

                Gender gender = config.getValueEnum("player", "gender", Gender.class);
                String nick = config.getValueString("player", "nick");

                userContext = usersRegister.addUserProfile(new UserProfile(id, login, nick, gender), true);
                // A newly registered profile always gets a switch token, whatever
                // updateSwitchToken is.
                userContext.setSwitchUserToken(switchUserTokenService.newSwitchUserToken());

            } else {

                UserProfile profile = userContext.getUserProfile();
                // The login stored here comes from the config, not from the login argument.
                profile.setLogin(config.getValueString("player", "login"));
                profile.setNick(config.getValueString("player", "nick"));
                profile.setGender(config.getValueEnum("player", "gender", Gender.class));

                usersRegister.setCurrentUserId(id);
                if(updateSwitchToken) {
                    userContext.setSwitchUserToken(switchUserTokenService.newSwitchUserToken());
                }
            }

            return true;
        }
    }

    /**
     * Creates new profile with data provided in {@code form} and makes it the current user.
     */
    public @Nonnull UserProfile createNewProfile(@NonNull RegistrationForm form) {

        requireOnline();

        DpSession session = getSession();

        UserProfile userProfile = apiService.createNewProfile(session, form);
        // Marking the session as password-authenticated means a later login() with the same login
        // returns early.
        session.setAuthMethod(DpSession.AuthMethod.PASSWORD);

        if(log.isLoggable(Level.INFO)) {
            log.log(Level.INFO, String.format("Registered user [%s] logged in.", userProfile.getLogin()));
        }

        configService.reloadAppConfig(session);
        AppState appState = getAppState();
        appState.changed();

        Long id = Objects.requireNonNull(session.getAuthenticatedUserId());

        // Rebuild the profile so it carries the id the session authenticated.
        userProfile = new UserProfile(id, userProfile.getLogin(), userProfile.getNick(), userProfile.getGender());

        appState.getUsersRegister().addUserProfile(userProfile, true)
                .setSwitchUserToken(switchUserTokenService.newSwitchUserToken());

        return userProfile;
    }

    /**
     * Requests password recovery for the user with given email.
     */
    public boolean passwordRecoveryRequest(@NonNull String userEmail) {
        requireOnline();

        return apiService.forgottenPasswordRequest(getSession(), userEmail);
    }

    /**
     * Deletes user profile if password is correct. User is removed from the registry.
     */
    public @Nonnull boolean terminateProfile(@NonNull UserContext userContext, @NonNull String password) {

        requireOnline();

        UsersRegister usersRegister = getAppState().getUsersRegister();
        UserContext currentUserContext = usersRegister.currentUserContext();

        Long terminatedUserId = userContext.getUserProfile().getId();
        // If there is no current user, it counts as not being the terminated one.
        boolean currentUserIsTerminated = currentUserContext != null
                && currentUserContext.getUserProfile().getId().equals(terminatedUserId);

        boolean result;
        try {
            // The API terminates the session's user, so switch to the target profile first. The
            // finally block switches back even when the call fails or throws.
            if(!currentUserIsTerminated) {
                switchUserTokenService.switchUser(userContext);
            }

            result = apiService.terminateProfile(getSession(), password);
            if(result) {
                // The registry entry is dropped only after the server confirms termination.
                usersRegister.removeUserProfile(terminatedUserId);
            }
        } finally {
            if(!currentUserIsTerminated) {
                switchUserTokenService.switchUser(currentUserContext);
            }
        }

        return result;
    }

    /**
     * Is given nick free to be accepted for change.
     */
    public boolean checkNickIsFree(@NonNull String nick) {
        requireOnline();

        return apiService.checkNickIsFree(nick);
    }

    /**
     * Gets cached school class list. If list is empty then try update by {@link #updateSchoolClassList()}.
     *
     * @return cached school class list.
     */
    public @Nonnull List<SchoolClass> getSchoolClassList() {
        if(DpApi.isOffline()) {
            // When offline with no cached non-empty list, get() throws NoSuchElementException.
            return getSchoolClassListOffline().get();
        } else {
            return getSchoolClassListOffline().orElseGet(this::updateSchoolClassList);
        }
    }

    /**
     * Gets the school class list if it is cached on device, otherwise {@link Optional#empty() empty optional}.
     * Does not use any backend service.
     *
     * @return cached school class if is cached, empty optional otherwise.
     */
    @Offline
    @Nonnull Optional<List<SchoolClass>> getSchoolClassListOffline() {
        // An empty cached list counts as absent, so online callers fetch it again.
        return Optional.ofNullable(AppState.current().getSchoolClassList())
                .filter(list -> !list.isEmpty());
    }

    /**
     * Updates cached school class list.
     *
     * @return updated school class list.
     */
    public List<SchoolClass> updateSchoolClassList() {
        requireOnline();

        AppState appState = AppState.current();
        List<SchoolClass> list = apiService.getSchoolClassList();

        List<SchoolClass> cacheList = appState.getSchoolClassList();

        if(cacheList.hashCode() != list.hashCode()) {
            // Refill the cached list in place so it stays the same object held by the app state,
            // which is then marked changed.
            cacheList.clear();
            cacheList.addAll(list);

            log.log(Level.INFO, "School class list updated.");

            appState.changed();
        }

        return cacheList;
    }

    /**
     * Gets the avatar image of the user, downloading it unless a cached copy is younger than a minute.
     *
     * @param userId
     * @param extension without leading dot. If {@code null} then default extension is used.
     * @param size of image.
     * @return path to cached image, {@code null} otherwise.
     */
    public File getAvatarImage(long userId, String extension, String size) {
        String fileExtension = StringUtils.defaultString(extension, "png");
        size = StringUtils.defaultString(size, "default");

        String fileName = String.format("%d-%s.%s", userId, size, fileExtension);

        Path directory = BackendConfig.current().getSyncLocalStorePath()
                .resolve(".cache/avatar-image");
        Path path = directory.resolve(fileName);
        File file = path.toFile();

        try {
            if(!Files.isDirectory(directory)) {
                Files.createDirectories(directory);
            }

            boolean exists = file.isFile();
            // A cached file modified less than 60000 ms (one minute) ago is returned without a
            // download. For example, a file written 30 s ago is reused.
            if(exists && Files.getLastModifiedTime(path).toMillis() > (System.currentTimeMillis() - 60000)) {
                return file;
            }

            // Keep a stale file as the fallback for offline use or for an empty download.
            File result = exists ? file : null;
            if(DpApi.isOffline()) {
                return result;
            }

            byte[] imageData = avatarApiService.getAvatarImage(userId, fileExtension, size);
            if(imageData == null || imageData.length <= 0) {
                return result;
            }

            // Overwriting the file also refreshes its modified time, which restarts the one-minute
            // window.
            try (OutputStream os = Files.newOutputStream(path)) {
                os.write(imageData);
            }
            return file;
        } catch(Exception e) {
            log.log(Level.INFO, String.format("Avatar image problem for user.id=[%s], extension=[%s], size=[%s].",
                    userId, extension, size), e);
            return null;
        }
    }
}
