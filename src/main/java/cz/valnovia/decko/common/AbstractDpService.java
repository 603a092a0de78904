/*
 * Gives every service static helpers for reaching shared state (the context container, Retrofit
 * proxies, the current application state and its session, the backend environment) and for
 * guarding calls. The check methods throw IllegalArgumentException or IllegalStateException when a
 * condition is false, and the require methods return the session they were given so they can wrap
 * an argument inline.
 */
package cz.valnovia.decko.common;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.EnvironmentEnum;
import cz.valnovia.decko.common.exception.ServerUnreachableException;
import cz.valnovia.decko.core.DpContextContainer;
import cz.valnovia.decko.core.DpSession;

import java8.util.Objects;
import java8.util.function.Supplier;

import javax.annotation.Nonnull;

import lombok.NonNull;

/**
 * Abstract base class for al DP services. These helper protected methods offers
 * information about API state.
 */
public abstract class AbstractDpService {

    /**
     * @return DP context
     */
    protected static DpContextContainer getDpContext() {
        return DpContextContainer.instance();
    }

    /**
     * @param apiClass API class
     * @return API proxy
     */
    protected static <T> T createApiProxy(@NonNull final Class<T> apiClass) {
        // Each call asks Retrofit for a new implementation of the annotated interface, so services
        // create it once and keep it in a field.
        return DpContextContainer.getRetrofit().create(apiClass);
    }

    @Nonnull
    protected static AppState getAppState() {
        // Fails with a NullPointerException when no application state is set, so getSession and
        // every service relying on it need that state initialised first.
        return Objects.requireNonNull(AppState.current(), "Neni nastaven stava aplikace.");
    }

    protected static DpSession getSession() {
        return getAppState().getSession();
    }

    protected static boolean isProduction() {
        return BackendConfig.current().getEnvironment() == EnvironmentEnum.PRODUCTION;
    }

    protected static void checkArgument(boolean argument) {
        // The cast selects the String overload; a bare null would be ambiguous between the String
        // and Supplier versions.
        checkArgument(argument, (String) null);
    }

    protected static void checkState(boolean stateResult, String message) {
        if (!stateResult) {
            // A null message gives an exception without a message rather than one whose message is
            // the text null.
            if (message == null) throw new IllegalStateException();
            else
                throw new IllegalStateException(message);
        }
    }

    protected static void checkArgument(boolean argument, String message) {
        if (!argument) {
            if (message == null) throw new IllegalArgumentException();
            else
                throw new IllegalArgumentException(message);
        }
    }

    /**
     * The supplier is called only when the check fails, so a costly message is built just on the
     * error path.
     */
    protected static void checkArgument(boolean argument, Supplier<String> supplier) {
        if (!argument) {
            if (supplier == null) throw new IllegalArgumentException();
            else
                throw new IllegalArgumentException(supplier.get());
        }
    }

    protected static DpSession requireNotAnonymous(@NonNull DpSession session) {
        checkArgument(!session.isAnonymous(), "Session must not be anonymous.");
        return session;
    }

    protected static DpSession requireAlive(@NonNull DpSession session) {
        checkArgument(session.isLikelyAlive(), "Session must be alive.");
        return session;
    }

    protected static void requireOnline() {
        // Raises ServerUnreachableException with no cause whenever DpApi reports the device
        // offline.
        if (DpApi.isOffline()) throw new ServerUnreachableException("Device must be online.", null);
    }
}
