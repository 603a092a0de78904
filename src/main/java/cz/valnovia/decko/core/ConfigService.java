package cz.valnovia.decko.core;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.user.UserProfile;

import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;

@Component
public final class ConfigService extends AbstractDpService {
	
	private final static Logger log = Logger.getLogger(ConfigService.class.getName());

	private final ConfigApiService apiService;
	
	{
		// Each ConfigService has its own API service and so its own proxy.
		this.apiService = new ConfigApiService();
	}
	
	
	/**
	 * Load Config from API.
	 * Result is not stored in the session.
	 */
	@Nonnull
	public Config loadAppConfig(@NonNull DpSession dpSession) {
		
		// Fails when offline, before any network call.
		this.requireOnline();

		return this.apiService.loadAppConfig(dpSession);
	}


	@Nonnull
	public Config reloadAppConfig(@NonNull DpSession dpSession) {

		// Offline, the session's current config is reused and adjusted instead of fetched.
		if (DpApi.isOffline()) {
			return this.reloadAppConfigOffline(dpSession);
		}

		final Config appConfig = this.loadAppConfig(dpSession);
		dpSession.setConfig(appConfig);

		return appConfig;
	}


	/*
		Return cached config with user data eventually filled/overwritten by local user data.
	 */
	@Offline
	public Config reloadAppConfigOffline(@NonNull DpSession dpSession) {

		final AppState appState = AppState.current();

		// Edits go to a copy, so the session's config changes only at setConfig. With no config,
		// an empty one is used.
		final Config config = Optional
				.ofNullable(
						dpSession.getConfig()
				)
				.map(Config::copy)
				.orElseGet(Config::new);

		// Session is anonymous.
		// Erase whatever user data may be in the session config
		if (dpSession.isAnonymous()) {
			// Cleanup runs only when the config says a user is logged in. A missing flag counts as
			// not logged in.
			if (config.getValueBoolean("player", "logged", false)) {
				config.setValue("player", "logged", false);
				config.removeValue("player", "login");
				config.removeValue("player", "nick");
				config.removeValue("player", "gender");
				config.removeValue("player", "method");
				config.removeValue("player", "id");
			}
		} else {

			/*
				Add authenticated user data to config.
			 */

			final UserProfile userProfile = Objects
					.requireNonNull(
							appState.getUsersRegister().currentUserContext(),
							"Integrity violation: authenticated user is not set as current user in UsersRegister."
					)
					.getUserProfile()
			;

			config.setValue("player", "logged", true);
			config.setValue("player", "login", userProfile.getLogin());
			// A user registered in the app has no nick or gender of its own, and then none stays in the config.
			if (userProfile.getNick() != null) config.setValue("player", "nick", userProfile.getNick());
			else config.removeValue("player", "nick");
			if (userProfile.getGender() != null) config.setValue("player", "gender", userProfile.getGender());
			else config.removeValue("player", "gender");
			// A session that is not anonymous has an auth method that is neither null nor NONE, so
			// name() has a value.
			config.setValue("player", "method", dpSession.getAuthMethod().name());
			// Read back through getAuthenticatedUserId, which accepts any Number or numeric text.
			config.setValue("player", "id", userProfile.getId());
		}

		dpSession.setConfig(config);
		// Runs after setConfig, so the change is signalled with the new config already in place.
		appState.changed();

		return config;
	}


	@ApiCallContextNotRequired
	@Offline
	public Config getAppConfig(@NonNull DpSession dpSession) {

		// No network call. Returns whatever config the session currently holds.
		return dpSession.getConfig();
	}
}
