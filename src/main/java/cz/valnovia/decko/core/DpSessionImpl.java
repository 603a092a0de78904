/*
 * Represents a client session with a token, status, ticket, timestamps, authentication method,
 * volatile configuration and a per-session data cache. Liveness is derived from the last touch()
 * time compared against a fixed inactivity window. getDataFromCache memoizes supplier results
 * under plain or user-scoped keys, storing nulls as a sentinel. copy() produces a builder-based
 * copy that shares the config and cache references with the original.
 */
package cz.valnovia.decko.core;

import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import java8.util.Objects;
import java8.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.tuple.Pair;

@Data
@ToString
@AllArgsConstructor
@Builder(toBuilder = true)
@NoArgsConstructor
class DpSessionImpl implements DpSession, DeepCopyFeature<DpSession> {

	@Setter(AccessLevel.PACKAGE)
	private String token;

	@Setter(AccessLevel.PACKAGE)
	private Status status;

	@Setter(AccessLevel.PACKAGE)
	private Long ticket;

	@Setter(AccessLevel.PACKAGE)
	private Date created;

	/**
	 * Only touch(), the all-args constructor or the builder assign this field, and it is readable
	 * only within the package.
	 */
	@Getter(AccessLevel.PACKAGE)
	@Setter(AccessLevel.NONE)
	private Date lastTouch;

	@Builder.Default
	private AuthMethod authMethod = AuthMethod.NONE;

	private volatile Config config;

	/**
	 * Transient, so it is null after deserialization until getDataFromCache recreates it.
	 */
	@Builder.Default
	private transient Map<Object, Object> dataCache = new HashMap<>();

	/**
	 * How long should the session stay usable without any operation.
	 */
	private static final long INACTIVE_SESSION_EXPIRATION_MILLIS = 17640000L;

	@Override
	public void setAuthMethod(AuthMethod authMethod) {
		this.authMethod = authMethod;
	}

	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	@Override
	public void touch() {
		lastTouch = new Date();
	}

	@Override
	public boolean isLikelyAlive() {
		// A session that was never touched has a null lastTouch and counts as dead. For example,
		// one touched at time t stays alive until t + 17640000 ms, which is 294 minutes.
		return status != Status.dead
				&& (lastTouch != null )
				&& lastTouch.getTime() + INACTIVE_SESSION_EXPIRATION_MILLIS > System.currentTimeMillis();
	}

	@Override
	public boolean isLikelyDead() {
		return !isLikelyAlive();
	}

	@Override
	public Long getAppVersion() {
		// Throws NullPointerException with the given message when no config has been set yet.
		return Objects.requireNonNull(getConfig(), "Session config is not present.").getValueLong("flashvars", "appVersion");
	}

	@Override
	public <T> T getDataFromCache(@NonNull Object cacheKey, Supplier<T> supplier) {
		return getDataFromCache(cacheKey, false, supplier);
	}

	@Override
	public <T> T getDataFromCache(@NonNull Object key, boolean userScoped, Supplier<T> supplier) {
		// User-scoped entries pair the key with the user id, so different users never share an
		// entry. An anonymous session fails here with NullPointerException before the cache is
		// read.
		final Object mapKey = userScoped ? Pair.of(key, Objects.requireNonNull(getAuthenticatedUserId(), "Session must not be anonymous.")) : key;
		if (dataCache == null) { // transient field is null after deserialization
			dataCache = new HashMap<>();
		}
		Object value = dataCache.get(mapKey);
		// A miss with no supplier returns null and stores nothing.
		if (value == null && supplier != null) {
			T newValue = supplier.get();
			// Null results are stored as Helper.NULL so later calls return null without calling
			// the supplier again.
			dataCache.put(mapKey, newValue == null ? Helper.NULL : newValue);
			return newValue;
		} else {
			return (T) (value == Helper.NULL ? null : value);
		}
	}

	@Override
	public DpSession copy() {
		// Lombok's toBuilder copies field references, so the copy and the original share the same
		// config and dataCache map.
		return this.toBuilder().build();
	}
}
