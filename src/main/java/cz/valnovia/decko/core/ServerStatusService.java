/*
 * Keeps the client's app version and its version-dependent resources in step with the back end. A
 * version check compares the version the server reports with the one stored in the app state. An
 * upgrade swaps in a fresh session, records that session's version and resynchronizes static files
 * and contest hash codes. If that resync fails, the new session is killed; otherwise the old
 * session is killed at call-context cleanup. A broader synchronization also refreshes school
 * classes, pending contest codes and switch-user tokens for a given session.
 */
package cz.valnovia.decko.core;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.contest.ContestService;
import cz.valnovia.decko.staticfiles.StaticFileService;
import cz.valnovia.decko.user.SwitchUserTokenService;
import cz.valnovia.decko.user.UserProfileService;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;

@Component
public final class ServerStatusService extends AbstractDpService {

    private static final Logger                log  = Logger.getLogger(ServerStatusService.class.getName());
    @Inject
    private              ConfigService         configService;
    @Inject
    private              ContestService        contestService;
    @Inject
    private              SessionService        sessionService;
    @Inject
    private              StaticFileService     staticFileService;
    @Inject
    private              SwitchUserTokenService switchUserTokenService;
    @Inject
    private              UserProfileService    userProfileService;

    private final ServerStatusApiService apiService = new ServerStatusApiService();


    /**
     * Checks if {@link AppState#getCurrentAppVersion()} is the same as the current back-end version.
     *
     * @param dpSession the session to use
     * @return true if the version has changed since the last known state (null counts as a new version)
     */
    public boolean checkServerAppVersionChanged(@NonNull final DpSession dpSession) {
        requireAlive(dpSession);
        requireOnline();

        final long newAppVersion = apiService.getAppVersion(dpSession);
        final Long currentAppVersion = getAppState().getCurrentAppVersion();
        // A stored version of null counts as changed; otherwise the unboxed stored value is
        // compared with the server's, e.g. stored 7 and server 8 gives true, while stored 8 and
        // server 8 gives false.
        return currentAppVersion == null || newAppVersion != currentAppVersion;
    }

    /**
     * Upgrades the app version, continues with a new session and synchronizes version related resources.
     */
    public void upgradeAppVersion() {
        requireOnline();
        final AppState appState = getAppState();
        final DpSession oldSession = appState.getSession();
        final DpSession newSession = sessionService.continueWithNewSession();
        appState.setCurrentAppVersion(newSession.getAppVersion());
        // On failure the new session is killed and an exception is thrown, so no cleanup for the
        // old session is registered.
        if (!synchronizeVersionRelatedResources(false)) {
            sessionService.killSession(newSession);
            throw new RuntimeException("Upgrade of app version failed.");
        }
        // The old session is killed through a cleanup registered on the current call context
        // rather than immediately.
        DpApi.getCallContext().registerCleanup(() -> sessionService.killSession(oldSession));
    }

    public boolean synchronizeVersionRelatedResources(boolean forceReload) {
        requireOnline();
        try {
            // The result reflects only the static-file sync: repositories are swept only after it
            // succeeds, contest hash codes are synced either way, and any exception is logged and
            // turned into false.
            boolean staticFilesSynced = staticFileService.syncAllStaticFiles(forceReload);
            if (staticFilesSynced) {
                staticFileService.sweepFileRepositories();
            }
            contestService.syncAllContestHashCodes(forceReload);
            return staticFilesSynced;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Synchronization of version related resources failed.", ex);
            return false;
        }
    }

    public void synchronizeAllAppResources(@NonNull final DpSession dpSession) {
        requireOnline();
        requireAlive(dpSession);
        userProfileService.updateSchoolClassList();
        contestService.syncAllContestHashCodes(false);
        // Pending contest codes are submitted only for a non-anonymous session.
        if (!dpSession.isAnonymous()) {
            contestService.submitPendingContestCodes(dpSession);
        }
        switchUserTokenService.updateSwitchUserTokens(dpSession);
    }

    /**
     * Gets server status for the current session.
     *
     * @return server status
     */
    public ServerStatus getServerStatus() {
        return apiService.getServerStatus(getSession());
    }

}
