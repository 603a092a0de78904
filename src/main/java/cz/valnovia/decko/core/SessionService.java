package cz.valnovia.decko.core;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.api.UsersRegister;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.common.exception.SwitchUserTokenException;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.staticfiles.StaticFileService;
import cz.valnovia.decko.user.SwitchUserTokenService;
import cz.valnovia.decko.user.UserContext;
import cz.valnovia.decko.user.UserProfileService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;
import java8.util.function.Supplier;

import javax.annotation.Nonnull;

import lombok.NonNull;

@Component
public final class SessionService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(SessionService.class.getName());

    @Inject
    private ConfigService         configService;
    @Inject
    private ServerStatusService   serverStatusService;
    @Inject
    private StaticFileService     staticFileService;
    @Inject
    private SwitchUserTokenService switchUserTokenService;
    @Inject
    private UserProfileService    userProfileService;

    private SessionApiService apiService = new SessionApiService();


    /**
     * Creates new application session.
     *
     * @return Session
     */
    @Nonnull
    public DpSession createSession() {
        requireOnline();
        String appUuid = BackendConfig.current().getAppUuid();
        DpSessionImpl session = apiService.createSession(appUuid);
        if (log.isLoggable(Level.INFO)) {
            log.log(Level.INFO, String.format("New session created for application [%s]", appUuid));
        }
        session.setConfig(configService.loadAppConfig(session));
        return session;
    }

    /**
     * Creates new offline application session.
     *
     * @return Session
     */
    @Offline
    @ApiCallContextNotRequired
    @Nonnull
    public DpSession createSessionOffline(@NonNull Config config) {
        DpSessionOfflineImpl session = new DpSessionOfflineImpl(new Date());
        if (log.isLoggable(Level.INFO)) {
            log.log(Level.INFO, String.format("New session [%s] created.", session.getToken()));
        }
        session.setConfig(config);
        return session;
    }

    @Nonnull
    public DpSession.Status getSessionStatus(DpSession dpSession) {
        // A null session falls back to the current session. Offline sessions are always reported
        // alive without a network call.
        dpSession = Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession);
        return dpSession instanceof DpSessionOfflineImpl ? DpSession.Status.alive : apiService.getTokenStatus(dpSession);
    }

    /**
     * Ends the given session.
     *
     * @param dpSession the session to end
     */
    public void killSession(@NonNull final DpSession dpSession) {
        // Offline sessions are never killed. An online session is marked dead locally when the app
        // is offline, with no server call.
        if (dpSession instanceof DpSessionOfflineImpl) {
            return;
        }
        if (DpApi.isOffline()) {
            ((DpSessionImpl) dpSession).setStatus(DpSession.Status.dead);
            return;
        }
        // Killing is best effort; server errors are swallowed, so callers cannot tell whether the
        // token was ended remotely.
        try {
            apiService.killSession(dpSession);
            if (log.isLoggable(Level.INFO)) {
                log.log(Level.INFO, "Session has been terminated.");
            }
        } catch (Exception ex) {
            // we don't care
        }
    }

    /**
     * Returns TRUE if this session is logged in by user identified by the provided userProfile.
     *
     * @param userContext the user to check
     * @return <code>true</code> if the session is logged in by the provided user
     */
    @Offline
    public boolean isUserLoggedIn(@NonNull UserContext userContext) {
        Long authenticatedUserId = getSession().getAuthenticatedUserId();
        // Fails if the session's authenticated user differs from the register's current user. Both
        // being null passes.
        checkState(
                Objects.equals(authenticatedUserId, getAppState().getUsersRegister().getCurrentUserId()),
                "Integrity violation: authenticated user is not set as current user in UsersRegister."
        );
        return Objects.equals(userContext.getUserProfile().getId(), authenticatedUserId);
    }

    public DpSession continueWithNewSession() {
        return provideNewSession(getAppState(), getSession());
    }

    /**
     * Creates new session and stores it into <code>appState</code>.
     *
     * @param appState the state to store the new session into
     * @return <code>Session</code> object
     */
    @Nonnull
    public DpSession resetSession(@NonNull AppState appState, DpSession existing) {
        // The version check runs with the new session. The existing session is killed only
        // afterwards, and only if it still looks alive.
        DpSession session = provideNewSession(appState, existing);
        // Offline, the server's version cannot be asked for, and nothing is resynchronized.
        boolean versionChanged = DpApi.isOnline() && serverStatusService.checkServerAppVersionChanged(session);
        // A forced full resync happens only on a version change. Its boolean result is not checked
        // here.
        if (versionChanged) {
            serverStatusService.synchronizeVersionRelatedResources(true);
            appState.setCurrentAppVersion(session.getAppVersion());
            appState.changed();
            userProfileService.updateSchoolClassList();
        }
        Optional.ofNullable(existing).filter(DpSession::isLikelyAlive).ifPresent(this::killSession);
        return session;
    }

    @Nonnull
    private DpSession provideNewSession(@NonNull AppState appState, DpSession existing) {
        // A supplier is used so the previous config is read only on the offline path. Without a
        // previous session, a fresh Config is used.
        Supplier<Config> configSupplier = () -> Optional.ofNullable(existing)
                .map(DpSession::getConfig)
                .orElseGet(Config::new);
        DpSession session;
        if (DpApi.isOnline()) {
            session = createSession();
        } else {
            session = createSessionOffline(configSupplier.get());
            configService.reloadAppConfigOffline(session);
        }
        // The session is stored and the current user cleared before any user switch. A failed
        // switch therefore leaves no current user.
        appState.setSession(session);
        appState.changed();
        UsersRegister usersRegister = appState.getUsersRegister();
        usersRegister.setCurrentUserId(null);
        // try to switch user token
        if (existing != null && !existing.isAnonymous()) {
            try {
                Optional.ofNullable(usersRegister.latest())
                        .ifPresent(switchUserTokenService::switchUser);
            } catch (SwitchUserTokenException ste) {
                usersRegister.setCurrentUserId(null);
            }
        }
        return session;
    }

    /**
     * Tests if cached session is alive and kills it if the server does not accept it.
     */
    public void testGlobalSessionAlive() {
        if (DpApi.isOffline()) {
            return;
        }
        AppState appState = AppState.current();
        DpSession session = appState.getSession();
        try {
            serverStatusService.getServerStatus();
        } catch (UnsatisfiedApiResponseException une) {
            killSession(session);
            appState.getSession();
        } catch (Exception ex) {
            // nothing to do here
        }
    }

}
