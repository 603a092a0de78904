package cz.valnovia.decko.core;

import cz.valnovia.decko.common.DeepCopyFeature;

import java.io.Serializable;
import java.util.Date;

import java8.util.Objects;
import java8.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DpSession extends Serializable, DeepCopyFeature<DpSession> {

	Long getAppVersion();

	AuthMethod getAuthMethod();

	void setAuthMethod(AuthMethod authMethod);

	/**
	 * Get session config.
	 *
	 * @return Config object, can not be null.
	 */
	@Nonnull
	Config getConfig();

	/**
	 * Set current session config.
	 */
	void setConfig(Config config);

	Date getCreated();

	/**
	 * Get cached data.
	 */
	<T> T getDataFromCache(Object key, @Nullable Supplier<T> supplier);

	<T> T getDataFromCache(Object key, boolean userScoped, @Nullable Supplier<T> supplier);

	Status getStatus();

	Long getTicket();

	String getToken();

	/**
	 * Is likely alive.
	 */
	boolean isLikelyAlive();

	/**
	 * Is likely dead. (the opposite of isLikelyAlive)
	 */
	boolean isLikelyDead();
	
	/**
	 * Defaults to online, and implementations may override it.
	 */
	default boolean isOffline() {
		return false;
	}

	/**
	 * Is session anonymous?
	 */
	default boolean isAnonymous() {
		// A missing auth method counts as anonymous.
		AuthMethod authMethod = this.getAuthMethod();
		return authMethod == null || authMethod == AuthMethod.NONE;
	}


	/**
	 * Get currently authenticated userId.
	 * <p>
	 * If the session is anonymous, return null.
	 * </p>
	 *
	 * @return userId or null, if anonymous.
	 */
	default Long getAuthenticatedUserId() {

		if (isAnonymous()) {
			return null;
		}

		// Null when the config has no player/id entry. Throws if the stored id is not numeric.
		return Objects
				.requireNonNull(
						this.getConfig(),
						"Session config is not present."
				)
				.getValueLong("player", "id");
	}

	void touch();

	public enum Status {
		alive, dead
	}

	public enum AuthMethod {
		NONE, PASSWORD, TOKEN
	}
}
