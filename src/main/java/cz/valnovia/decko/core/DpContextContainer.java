/*
 * Holds the injected service singletons and creates process-wide Gson and Retrofit instances on
 * first use. instance() gets the container from Di.singleton on the first call and keeps it in a
 * static field. getRetrofit builds an OkHttp client that logs full request and response bodies,
 * points it at the server URL from BackendConfig, and converts JSON through getGson. On first use
 * Gson is therefore created while Retrofit is being built. Gson reads and writes only fields
 * marked @Expose.
 */
package cz.valnovia.decko.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.applog.AppLogService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Di;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.contest.ContestService;
import cz.valnovia.decko.staticfiles.StaticFileService;
import cz.valnovia.decko.user.StoredAppStateService;
import cz.valnovia.decko.user.SwitchUserTokenService;
import cz.valnovia.decko.user.UserProfileService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Component
public final class DpContextContainer {

	/**
	 * Read once into a local in instance(), so the null check and the return see the same
	 * reference.
	 */
	private static volatile DpContextContainer INSTANCE = null;

	/**
	 * Both fields start null and are filled by getRetrofit and getGson on their first call.
	 */
	private static Retrofit retrofit = null;
	private static Gson gson = null;

	@Inject private AppLogService appLogService;
	@Inject private ConfigService configService;
	@Inject private ContestService contestService;
	@Inject private MessageService messageService;
	@Inject private ServerStatusService serverStatusService;
	@Inject private SessionService sessionService;
	@Inject private StaticFileService staticFileService;
	@Inject private StoredAppStateService storedAppStateService;
	@Inject private SwitchUserTokenService switchUserTokenService;
	@Inject private UserProfileService userProfileService;

	
	public SessionService getSessionService() {
		return this.sessionService;
	}

	public ConfigService getConfigService() {
		return this.configService;
	}

	
	public UserProfileService getUserProfileService() {
		return this.userProfileService;
	}
	
	
	public MessageService getMessageService() {
		return this.messageService;
	}
	
	public SwitchUserTokenService getSwitchUserTokenService() {
		return this.switchUserTokenService;
	}
	
	public StoredAppStateService getStoredAppStateService() {
		return this.storedAppStateService;
	}
	
	public ServerStatusService getServerStatusService() {
		return this.serverStatusService;
	}
	
	public ContestService getContestService() {
		return this.contestService;
	}
	
	public StaticFileService getStaticFileService() {
		return this.staticFileService;
	}
	
	public AppLogService getAppLogService() {
		return this.appLogService;
	}

	
	/**
	 * Get static instance of this class.
	 */
	public static DpContextContainer instance() {

		DpContextContainer result = INSTANCE;

		if (result == null) {
			result = INSTANCE = Di.singleton(DpContextContainer.class);
		}
		
		return result;
	}


	private static Retrofit createRetrofit() {

		// The URL is read only when Retrofit is first built; the cached instance keeps that base
		// URL afterwards.
		final String url = BackendConfig.getServerUrlStatic();
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// BODY level logs headers and full bodies of every request and response.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

		OkHttpClient client = new OkHttpClient.Builder()
				.addNetworkInterceptor(loggingInterceptor)
				.build();

		return new Retrofit.Builder()
				.client(client)
				.baseUrl(url)
				.addConverterFactory(GsonConverterFactory.create(getGson()))
				.build();
	}

	private static Gson createGson() {
		return new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting()
				.create();
	}

	/**
	 * Get the singleton instance of Gson.
	 *
	 * @return Gson instance.
	 */
	public static Gson getGson() {
		Gson result = gson;

		if (result == null) {
			// Created only when the field is still null; later calls return the cached instance.
			result = gson = createGson();
		}

		return result;
	}

	public static Retrofit getRetrofit() {
		Retrofit result = retrofit;

		if (result == null) {
			// The first call also triggers getGson if no Gson exists yet.
			result = retrofit = createRetrofit();
		}

		return result;
	}

}
