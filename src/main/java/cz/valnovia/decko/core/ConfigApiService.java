/*
 * Fetches the application config from the backend for one session and checks the reply before
 * handing it back as a Config. The request is an AMF message carrying the session token, posted
 * through a proxy built once per service instance. Helper.executeRequest sends it, and
 * createResult turns the returned map into a Config.
 */
package cz.valnovia.decko.core;

import cz.valnovia.decko.api.ApiCallContextNotRequired;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.BaseRequestData;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.amf.AmfMessage;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Objects;

import javax.annotation.Nonnull;

import lombok.NonNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ApiCallContextNotRequired
final class ConfigApiService extends AbstractDpService {
	
	private final static Logger log = Logger.getLogger(ConfigApiService.class.getName());

	interface ConfigApi {
		@POST("rest/AppConfig/amfJson")
		Call<AmfMessage<HashMap>>  getAppConfigRequest(@Body AmfMessage<BaseRequestData> body);
	}
	
	private final ConfigApi proxy;
	
	
	{
		// Runs before any constructor body, so the proxy exists before loadAppConfig can be
		// called.
		this.proxy = this.createApiProxy(ConfigApi.class);
	}
	
	
	@Nonnull
	Config loadAppConfig(@NonNull DpSession dpSession) {

		return Helper
				.executeRequest(
						"getAppConfig",
						dpSession,
						(session) -> {
							// A session with no token fails here with a NullPointerException,
							// before any request is sent.
							final AmfMessage<BaseRequestData> request = AmfMessage.of("getAppConfig", new BaseRequestData(Objects.requireNonNull(session.getToken())));
							return this.proxy.getAppConfigRequest(request);

						},
						log,
						true,
						null
				)
				.<Config>createResult(
						(data, session) -> {
							
							// invalid session token -> exception, cannot continue
							if ("ERROR".equalsIgnoreCase((String) data.get("status"))) {
								log.log(Level.SEVERE, String.format("Response fault [ERROR]: API call %s: Session token is invalid.", "getAppConfig"));
								// An ERROR status ends the load, and no Config is built from that
								// reply.
								throw new UnsatisfiedApiResponseException("Session token is invalid.");
							}

							final Config config = new Config(data);

							// The reply echoes the token under flashvars/token; a reply carrying
							// another session's token is rejected and not returned.
							if (!Objects.equals(session.getToken(), config.getValueString("flashvars", "token"))) {
								throw new RuntimeException("Integrity violation: session token mismatch.");
							}

							// The session is marked active only after both checks pass.
							session.touch();

							return config;
						}
				);

	}
	
}
