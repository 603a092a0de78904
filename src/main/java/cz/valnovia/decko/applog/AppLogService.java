/*
 * Public entry point for sending application logs: it picks a session, checks connectivity and
 * hands the call to AppLogApiService, turning any exception into a logged error and a false
 * result.
 */
package cz.valnovia.decko.applog;

import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.core.DpSession;

import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Optional;

import javax.annotation.Nullable;

import lombok.NonNull;

@Component
public class AppLogService extends AbstractDpService {

    private final static Logger log = Logger.getLogger(AppLogService.class.getName());

    private final AppLogApiService apiService;

    public AppLogService() {
        this.apiService = new AppLogApiService();
    }

    /**
     * Posila aplikacini loggy
     *
     * @param dpSession DpSession
     * @param data      Object
     * @param space     String
     */
    public boolean putAppLog(@Nullable DpSession dpSession, @NonNull String space, @NonNull String subspace, @NonNull Object data) {
        try {
            // Falls back to the current application session when none is passed; a missing
            // application state throws here and ends in the catch below.
            DpSession session = Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession);
            // An offline device or an offline session means nothing is sent and the method returns
            // false; the session is consulted only when the device is online.
            if (DpApi.isOnline() && !session.isOffline()) {
                return apiService.putAppLog(session, space, subspace, data);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "AppLog error:", e);
        }
        return false;
    }
}
