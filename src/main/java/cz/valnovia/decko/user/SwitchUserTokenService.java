/*
 * Creates, applies and refreshes switch-user tokens so that the current session can be moved to
 * another user held in the users register. switchUser is the entry point: offline it only changes
 * the current user id and marks the session TOKEN-authenticated, while online it applies the
 * context's token through the API service. If that result is not OK, it refreshes every context's
 * token once via updateSwitchUserTokens and retries. Changes to the register and app state are
 * announced through their changed() calls, and the app config is reloaded for the session after a
 * switch. Failures surface as SwitchUserTokenException, which carries the token whose status the
 * caller may store.
 */
package cz.valnovia.decko.user;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.GuiNotification;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.api.UsersRegister;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.common.exception.SwitchUserTokenException;
import cz.valnovia.decko.core.ConfigService;
import cz.valnovia.decko.core.DpSession;
import cz.valnovia.decko.core.SessionService;
import cz.valnovia.decko.user.SwitchUserToken.Status;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import lombok.NonNull;

import static cz.valnovia.decko.api.GuiNotification.StatusEnum.WARNING;
import static cz.valnovia.decko.core.DpSession.AuthMethod.TOKEN;
import static cz.valnovia.decko.user.SwitchUserToken.Status.OK;
import static cz.valnovia.decko.user.SwitchUserToken.Status.UNKNOWN;
import static java.lang.String.format;
import static java8.util.Objects.requireNonNull;
import static java8.util.Optional.ofNullable;
import static java8.util.stream.Collectors.toList;
import static java8.util.stream.StreamSupport.stream;

@Component
public class SwitchUserTokenService extends AbstractDpService {


	private static final Logger log = Logger.getLogger( SwitchUserTokenService.class.getName() );



	@Inject
	private ConfigService configService;
	@Inject
	private SessionService sessionService;

	/**
	 * Created here rather than injected, so every call on this service goes through the same API
	 * helper instance.
	 */
	private final SwitchUserTokenApiService apiService = new SwitchUserTokenApiService();



	@Nonnull
	public SwitchUserToken newSwitchUserToken() {
		// A new token requires an online, authenticated session that was not itself entered by a
		// token, so a switched-to user cannot mint further tokens.
		requireOnline();
		DpSession session = AppState.current().getSession();
		if ( session.isAnonymous() )
			throw new SwitchUserTokenException( null, "Session is not authenticated (anonymous)." );
		if ( session.getAuthMethod() == TOKEN)
			throw new SwitchUserTokenException( null, "Try to create switch user token when session is authenticated by TOKEN method." );
		// A null client id fails here with this message before any API call.
		final String clientId = requireNonNull( BackendConfig.current().getClientId(), "Invalid API config: Client ID must not be null." );
		return apiService.createSwitchUserToken( session, clientId );
	}

	public void switchUser( @NonNull UserContext userContext ) {
		// The global session check runs first, so it applies to the offline path too.
		sessionService.testGlobalSessionAlive();
		if( DpApi.isOffline() ) {
			switchUserOffline( userContext );
			return;
		}
		// Returning here leaves the register, app state and config untouched.
		if ( sessionService.isUserLoggedIn( userContext ) )
			return; // nothing to do
		AppState appState = AppState.current();
		UsersRegister usersRegister = appState.getUsersRegister();
		// Kept so that a token carried back by the exception is stored only if it really differs.
		SwitchUserToken oldSwitchUserToken = userContext.getSwitchUserToken();
		try {
			// The token is applied before the current user id changes, so the register points at
			// the new user only after the API accepted the switch.
			applySwitchUserToken( appState.getSession(), userContext );
			appState.changed();
			usersRegister.setCurrentUserId( userContext.getUserProfile().getId() );
			usersRegister.changed();
			// A token applied while UNKNOWN is marked OK once it has worked. A retry may have
			// replaced it, so the context's current token is the one applied.
			if ( userContext.getSwitchUserToken().getStatus() != OK )
				userContext.getSwitchUserToken().setStatus( OK );
			// The config is reloaded last, after the session holds the new user's TOKEN
			// authentication.
			configService.reloadAppConfig( appState.getSession() );
		} catch ( SwitchUserTokenException e ) {
			final SwitchUserToken newSwitchUserToken = e.getToken();
			// A returned token replaces the stored one only when it is non-null, differs from the
			// old one and has a known status, so an UNKNOWN result never overwrites it; the
			// exception is rethrown either way.
			if ( newSwitchUserToken != null && !newSwitchUserToken.equals( oldSwitchUserToken ) && newSwitchUserToken.getStatus() != UNKNOWN ) {
				// update a new user token but only if the status is not "unknown"
				userContext.setSwitchUserToken( newSwitchUserToken );
				usersRegister.changed();
			}
			throw e;
		}
	}

	@Offline
	public void switchUserOffline( @NonNull UserContext userContext ) {
		// No API call or token check happens offline; only the register and session state change.
		if ( sessionService.isUserLoggedIn( userContext ) )
			return; //nothing to do
		AppState appState = AppState.current();
		DpSession session = appState.getSession();
		UsersRegister usersRegister = appState.getUsersRegister();
		UserProfile userProfile = userContext.getUserProfile();
		usersRegister.setCurrentUserId( userProfile.getId() );
		usersRegister.changed();

		// Marks the session as the online success path does, so later newSwitchUserToken calls are
		// refused.
		session.setAuthMethod( TOKEN );
		if ( log.isLoggable( Level.INFO ) )
			log.log( Level.INFO, format( "User [%s] logged in session using switch-user token.", userProfile.getLogin() ) );

		appState.changed();
		configService.reloadAppConfigOffline( session );
	}

	public void applySwitchUserToken( @NonNull DpSession dpSession, @NonNull UserContext userContext ) {
		requireAlive( dpSession );
		requireOnline();
		// The flag allows exactly one refresh-and-retry, so the private method recurses at most
		// once.
		_applySwitchUserToken( dpSession, userContext, true );
	}


	private void _applySwitchUserToken( DpSession dpSession, UserContext userContext, boolean canReauthenticate ) {
		SwitchUserToken switchUserToken = userContext.getSwitchUserToken();
		if ( switchUserToken == null )
			throw new SwitchUserTokenException( null, "Switch user token is missing." );
		SwitchUserToken.Status status = switchUserToken.getStatus();
		// Tokens with a known bad status fail without an API call; UNKNOWN tokens are still
		// attempted, since only the server can tell whether they work.
		if ( status.isNotOk() && status != UNKNOWN )
			throw new SwitchUserTokenException( switchUserToken, "Switch user token status is not OK." );
		final String clientId = requireNonNull( BackendConfig.current().getClientId(), "Invalid API config: Client ID must not be null." );
		status = apiService.applySwitchUserToken( dpSession, clientId, switchUserToken );
		if ( status.isOk() ) {
			dpSession.setAuthMethod( TOKEN );
			if ( log.isLoggable( Level.INFO ) )
				log.log( Level.INFO, format( "User [%s] logged in session using switch-user token.", userContext.getUserProfile().getLogin() ) );
		} else if ( canReauthenticate ) {
			// The retry rereads the token from the context, which this refresh may have replaced.
			updateSwitchUserTokens( dpSession );
			// refresh all the switch user tokens and retry applying this one once more
			_applySwitchUserToken( dpSession, userContext, false );
		} else {
			// Notify GUI if the token status is not UNKNOWN.
			if ( status != UNKNOWN )
				getAppState().notifyGui( GuiNotification.builder()
						.code( "failedTokenIsPresent" )
						.message( "Nepodařilo se uživatele přepnout." )
						.status( WARNING )
						.build() );
			// now, we update the token status only. Other properties remain untouched.
			final SwitchUserToken newSwitchUserToken = switchUserToken.copy();
			// Only the status differs from the stored token, and the context itself is not changed
			// here; switchUser decides whether to store it.
			newSwitchUserToken.setStatus( status );
			throw new SwitchUserTokenException( newSwitchUserToken, "Switch user token status is not OK." );
		}
	}

	public void updateSwitchUserTokens( @NonNull DpSession dpSession ) {
		requireAlive( dpSession );
		requireOnline();
		AppState appState = AppState.current();

		final String clientId = BackendConfig.current().getClientId();
		UsersRegister usersRegister = appState.getUsersRegister();
		// Null tokens are kept in the list, so a context without a token still counts as non-empty
		// input to the API.
		List<SwitchUserToken> oldTokens = stream( usersRegister.getContexts().values() )
				.map( UserContext::getSwitchUserToken )
				.collect( toList() );
		// An empty register skips the API call and any GUI notice.
		if ( oldTokens.isEmpty() )
			return;

		List<SwitchUserToken> newTokens = apiService.getSwitchUserTokensUpdate( dpSession, clientId, oldTokens );
		Map<Long, UserContext> userContexts = usersRegister.getContexts();
		stream( newTokens ).forEach( token ->
				ofNullable( userContexts.get( token.getUserId() ) ).ifPresent( userContext -> {
					SwitchUserToken oldToken = userContext.getSwitchUserToken();
					// An equal token leaves the context alone and fires no changed() event.
					if ( oldToken == null || !oldToken.equals( token ) ) {
						userContext.setSwitchUserToken( token );
						// The profile login is overwritten with the login the token reports.
						userContext.getUserProfile().setLogin( token.getLogin() );
						usersRegister.changed();
					}
				} )
		);
		// Notify GUI if any of tokens is not OK
		if ( stream( newTokens )
				.map( SwitchUserToken::getStatus )
				.anyMatch( Status::isNotOk ) )
			appState.notifyGui( GuiNotification.builder()
					.code( "failedTokenIsPresent" )
					.message( "Některé tokeny nejsou validní." )
					.status( WARNING )
					.build() );
	}

}
