package cz.valnovia.decko.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.exception.AppStateIntegrityException;
import cz.valnovia.decko.contest.ContestCode;
import cz.valnovia.decko.contest.ContestProgress;
import cz.valnovia.decko.contest.ContestRound;
import cz.valnovia.decko.core.Config;
import cz.valnovia.decko.core.DpContextContainer;
import cz.valnovia.decko.core.DpSession;
import cz.valnovia.decko.core.ServerStatusService;
import cz.valnovia.decko.user.SchoolClass;
import cz.valnovia.decko.user.UserContext;
import cz.valnovia.decko.user.UserProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Comparators;
import java8.util.Objects;
import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.lukhnos.nnio.file.Path;

/**
 * Keeps the application state - {@link AppState}.<br/>
 * This API is accessed mainly <b>GUI</b>.<br/>
 * Its usage should be like this:
 * <pre>DpApi.call(() ->
 * {
 * // - do something with the current app state
 * })</pre>
 * Nested calls share the call context of the outermost call.
 */
public final class DpApi
{
	private static final Logger log = Logger.getLogger(DpApi.class.getName());
	private static final Object $LOCK = new Object[]{};
	private static final ThreadLocal<CallContext> TL = new ThreadLocal<>();
	private static final AtomicReference<AppState> currentRef = new AtomicReference<>();
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static BackendConfig backendConfig;

	private static final Gson gson;

	static
	{
		// At JVM exit this waits up to 30 s for queued async tasks.
		Runtime.getRuntime().addShutdownHook(new Thread(DpApi::shutdown));
	}

	static
	{
		//@formatter:off
		gson = new GsonBuilder()
				.setPrettyPrinting()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
				.registerTypeAdapter(DpSession.class,new GsonInterfaceAdapter<DpSession>())
				.registerTypeAdapter(Double.class,(JsonSerializer<Double>) (src,srcType,context) ->
				{
					// The digits come from Double.toString, so 0.1 is written as 0.1 rather than
					// as a binary expansion. NaN and infinite values throw NumberFormatException
					// here.
					return new JsonPrimitive(new BigDecimal(src.toString()));
				})
				.create();
		//@formatter:on
	}

	@ApiCallContextNotRequired
	public static Gson getGson()
	{
		return gson;
	}

	/**
	 * Store and handle call context during calling <tt>api</tt> method.<br/>
	 * Allows to register callback for cleanup operations and for async registration.<br/>
	 * Normally initialized during {@link DpApi::call} start. Also if this call is nested, shared instance is used.
	 * <p>
	 * Call context holds:
	 * <ul>
	 *     <li>current state</li>
	 *     <li>in progress state - changes during next {@link DpApi::call} calls</li>
	 *     <li>offline mode modifier</li>
	 *     <li>asynchronous task to run latest in {@link DpApi::call} call</li>
	 *     <li>final clean up activities</li>
	 * </ul>
	 */
	@Getter
	@EqualsAndHashCode
	@ToString
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static final class CallContext
	{
		final AppState appState;

		@Getter
		AppState newAppState;

		final BackendConfig backendConfig;

		@Setter
		boolean offline;

		@Getter(AccessLevel.PRIVATE)
		final List<Runnable> cleanup;

		@Getter(AccessLevel.PRIVATE)
		final List<Callable> asyncTasks;

		// ------------------------------------------------------------------------------------------------------------------------

		private CallContext(@NonNull AppState appState, @NonNull BackendConfig backendConfig)
		{
			cleanup = new ArrayList<>();
			asyncTasks = new ArrayList<>();
			this.appState = appState;
			this.backendConfig = backendConfig;
		}

		// ------------------------------------------------------------------------------------------------------------------------

		/**
		 * Override of AppState current value.
		 *
		 * @return AppState permanent or changed to test in nested calls to check changed state.
		 */
		public AppState getCurrentAppState()
		{
			// Nested calls see the in-progress state when one is set. After resetNewAppState they
			// fall back to the starting state, and the outermost call then publishes nothing.
			return newAppState == null ? appState : newAppState;
		}

		/**
		 * Sets new AppState instance with hashcode check for value changes extra call methods.
		 * Last implemented working AppState instance is hold in newAppState.
		 *
		 * @param nextAppState
		 * @throws Error if nextAppState has wrong parent hash code to detect expected previous AppState instance.
		 */
		public void setNewAppState(@NonNull AppState nextAppState)
		{
			// Any state passed here must carry the identity hash of this context's starting state
			// as its parent hash. This holds even for the copy made by the outermost call, so
			// copy() has to record it, or every outermost call fails with this Error before
			// running.
			if(System.identityHashCode(appState) != nextAppState.getParentHashCode()){
				throw new Error("Chyba integrity s vychozim stavem aplikace v kontextu volani.");
			}
			// This replaces the previous in-progress state, so changes made only to the earlier
			// object are discarded.
			newAppState = nextAppState;
		}

		/**
		 * Reset of new changed AppState value to have the lates change available in next call.
		 */
		public void resetNewAppState()
		{
			newAppState = null;
		}

		public void registerCleanup(@NonNull Runnable action)
		{
			cleanup.add(action);
		}

		/**
		 * Adds new asynchronous task to typed list.<br/>
		 * Every task is executed through {@link DpApi::call} after the calling API call finished.
		 *
		 * @param task new asynchronous task
		 * @param <T>  task result type
		 */
		public <T> void registerAsyncTask(@NonNull Callable<T> task)
		{
			asyncTasks.add(task);
		}

		/**
		 * Executes cleanup operations after API call.<br/>
		 * A failing operation is logged and the remaining ones still run.
		 */
		void performCleanup()
		{
			StreamSupport.stream(getCleanup()).forEach(action ->
			{
				try
				{
					action.run();
				}
				catch(Exception ex)
				{
					// Only Exception is caught. An Error thrown by an action stops the remaining
					// cleanup and the async tasks of this call.
					String message = String.format("Cleanup operation failed: [%s]", action.getClass().getName());
					log.log(Level.SEVERE, message, ex);
				}
			});
		}

		private static Runnable _wrapAsyncTask(boolean async,Callable task)
		{
			String template = async ? "Task %s in thread #%d in async mode." : "Task %s in thread #%d in sequencial mode.";
			return() -> {
				long threadId = Thread.currentThread().getId();
				log.info(String.format(template,"start",threadId));
				// At most three attempts, and only an AppStateIntegrityException causes another
				// one. Any other exception is logged and stops the loop. After the third integrity
				// failure the task is dropped with only the start and stop lines logged.
				int attempts = 3;
				while(attempts-- > 0)
				{
					try
					{
						// This passes false, so a task's own async tasks run inline on the same
						// thread and are never resubmitted to the executor.
						_call(false,task);
					}
					catch(AppStateIntegrityException ex)
					{
						continue;
					}
					catch(Exception ex)
					{
						String message = String.format("Asynchronous task execution failed: [%s]",task.getClass().getName());
						log.log(Level.SEVERE,message,ex);
					}
					break;
				}
				log.info(String.format(template,"stop",threadId));
			};
		}

		/**
		 * Executes asynchronous tasks after a successful API call.<br/>
		 * All tasks are wrap to {@link DpApi._call} and if the call fails with temporary {@link AppStateIntegrityException},
		 * it is repeated, at most three attempts in total.
		 */
		void performAsyncTasks(boolean async)
		{
			if(asyncTasks.isEmpty())
			{
				return;
			}
			// The decision is made once per batch, so all tasks of one call run in registration
			// order on one thread. The single-thread executor also keeps batches from different
			// calls in submission order.
			Boolean useExecutor = async && !executor.isShutdown() && asyncMode.get();
			Runnable executorAdapter = () -> StreamSupport.stream(asyncTasks).map(task -> _wrapAsyncTask(useExecutor,task)).forEach(Runnable::run);
			if(useExecutor)
			{
				executor.submit(executorAdapter);
			}
			else
			{
				executorAdapter.run();
			}
		}
	}

	@Nonnull
	private static synchronized AppState _currentLocalOrGlobalAppState()
	{
		return Optional.ofNullable(TL.get())
		               .map(context -> context.getCurrentAppState())
		               .orElseGet(() -> _currentGlobalAppState());
	}

	@Nonnull
	private static synchronized AppState _currentGlobalAppState()
	{
		// The global state is created lazily and marked changed on first access. This lock is the
		// class monitor, which is separate from $LOCK.
		return Optional.ofNullable(currentRef.get())
		               .orElseGet(() ->
		               {
			               AppState appState = new AppState();
			               currentRef.set(appState);
			               appState.changed();
			               return appState;
		               });

	}

	static AppState currentAppState()
	{
		return _currentLocalOrGlobalAppState();
	}

	/**
	 * Load last saved version of AppState.
	 */
	private static void loadAndSetGlobalAppState()
	{
		// A null load result leaves the current global state untouched. This covers nothing
		// stored, blank text and a load or parse error.
		Optional.ofNullable(_loadGlobalAppState()).ifPresent(currentRef::set);
	}

	/**
	 * Loads state from persistence storage using {@link BackendConfig#appStatePersister} - possible fail with no persistent loss.
	 *
	 * @return AppState
	 */
	private static AppState _loadGlobalAppState()
	{
		try
		{
			//@formatter:off
			return Optional.ofNullable(backendConfig.getAppStatePersister().load())
			               .map(StringUtils::trimToNull)
			               .map(text -> gson.fromJson(text, AppState.class))
			               .orElse(null);
			//@formatter:on
		}
		catch(Exception ex)
		{
			log.log(Level.SEVERE, "AppState load error:", ex);
		}
		return null;
	}

	/**
	 * Stores current state form globale storage to persistence storage using {@link BackendConfig#appStatePersister} - possible fail with no persistent loss.
	 *
	 * @return {@code true} if the state was saved
	 */
	@ApiCallContextNotRequired
	public static boolean storeCurrentAppState()
	{
		return _storeCurrentAppState(_currentGlobalAppState());
	}

	private static boolean _storeCurrentAppState(@NonNull AppState appState)
	{
		String text = gson.toJson(appState);
		try
		{
			// A null or false result from the persister counts as not saved.
			return Boolean.TRUE.equals(backendConfig.getAppStatePersister().save(text));
		}
		catch(Exception ex)
		{
			log.log(Level.SEVERE, "AppState persist error:", ex);
		}
		return false;
	}

	//<editor-fold desc="## service methods">

	/**
	 * Request for current backend configuration.<br/>
	 * First check the context of current call in {@link ThreadLocal} variable {@link DpApi#TL}.<br/>
	 * If not exists, returns actual backend configuration {@link DpApi#backendConfig}.
	 */
	@Offline
	@ApiCallContextNotRequired
	public static BackendConfig currentBackendConfig()
	{
		return Optional.ofNullable(TL.get())
		               .map(context -> context.getBackendConfig())
		               .orElse(backendConfig);
	}

	@ApiCallContextNotRequired
	public static <T> T call(@NonNull Callable<T> call)
	{
		return _call(true, call);
	}

	/**
	 * Executes the call within the call context of the current thread.
	 * <p>
	 * The outermost caller creates the context and, after a successful call, publishes the changed {@code appState}
	 * as the global state, stores it and runs the registered cleanup and asynchronous tasks.
	 */
	@SneakyThrows
	private static <T> T _call(boolean async, @NonNull Callable<T> call)
	{
		// $LOCK is held for the whole call, including nested calls and inline async tasks. Java
		// monitors are reentrant, so nested calls on the same thread proceed. The executor thread
		// waits until the outer call releases the lock.
		synchronized($LOCK)
		{
			boolean firstCaller = false;
			boolean succeeded = false;
			try
			{
				CallContext callContext = TL.get();
				if(callContext == null)
				{
					AppState appState = _currentGlobalAppState();
					callContext = new CallContext(appState, backendConfig);
					TL.set(callContext);
					callContext.setNewAppState(appState.copy());
					firstCaller = true;
				}
				T result = call.call();
				succeeded = true;
				return result;
			}
			catch(Throwable ex)
			{
				// This runs at every nesting level the exception passes through; only the outermost
				// one forwards the ERROR notifications of the in-progress state to the GUI queue and
				// the app log before the Throwable is rethrown. @SneakyThrows lets checked ones pass
				// undeclared.
				log.log(Level.SEVERE, ex.getMessage());
				if(firstCaller) Optional.ofNullable(TL.get())
				        .map(context -> context.getNewAppState())
				        .ifPresent(appState ->
				        {
					        notifyGui(appState, true);
					        DpContextContainer.instance().getAppLogService().putAppLog(appState.getSession(), "LsD", "err", Helper.createStackTrace(3));
				        });
				throw ex;
			}
			finally
			{
				if(firstCaller)
				{
					CallContext callContext = TL.get();
					// The context is removed before publishing, cleanup and async tasks. Tasks run
					// inline afterwards, or later on the executor, therefore start their own
					// outermost call with a fresh copy of the state just published.
					TL.remove();
					if(succeeded)
					{
						// - implant changes to global state
						Optional.ofNullable(callContext.getNewAppState()).filter(AppState::isChange).ifPresent(appState ->
						{
							// - the global state must still be the one the changed state was derived from
							if(appState.getParentHashCode() != System.identityHashCode(currentRef.get()))
							{
								throw new AppStateIntegrityException("Chyba integrity s globalnim stavem aplikace.");
							}
							currentRef.set(appState);
							notifyGui(appState, false);
							// The change flag is cleared only after a confirmed save. On failure
							// the published state stays marked as changed.
							if(_storeCurrentAppState(appState))
							{
								appState.setChange(false);
							}
							else
							{
								appState.notifyGui(GuiNotification
								                           .builder()
								                           .code("appStatePersistError")
								                           .message("Nepodařilo se uložit stav aplikace.")
								                           .status(GuiNotification.StatusEnum.ERROR)
								                           .build());
							}
						});
						callContext.performCleanup();
						callContext.performAsyncTasks(async);
					}
				}
			}
		}
	}

	/**
	 * Checks {@code appState} queue of application notification  to implement into the {@code backedConfig} notification queue of application engines GUIs.
	 *
	 * @param appState   module current app state
	 * @param errorsOnly if {@code true}, only notification of errors is processed
	 */
	private static void notifyGui(@NonNull AppState appState, boolean errorsOnly)
	{
		Queue<GuiNotification> appStateQueue = appState.getGuiNotificationsQueue();
		if(!appStateQueue.isEmpty())
		{
			Queue<GuiNotification> engineQueue = backendConfig.getGuiNotificationsQueue();
			if(errorsOnly)
			{
				//@formatter:off
				StreamSupport.stream(appStateQueue)
						.filter(message -> message.getStatus() == GuiNotification.StatusEnum.ERROR)
						.forEach(engineQueue::add);
				//@formatter:on
			}
			else
			{
				engineQueue.addAll(appStateQueue);
			}
		}
	}

	public static void shutdown()
	{
		if(!executor.isShutdown())
		{
			try
			{
				executor.shutdown();
				// If the tasks take longer than 30 s, shutdown proceeds anyway and the result of
				// the wait is ignored.
				executor.awaitTermination(30, TimeUnit.SECONDS); // - wait for current tasks to complete max 30sec.
			}
			catch(InterruptedException ex)
			{
				// The interrupt flag is restored so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@ApiCallContextNotRequired
	public static CallContext getCallContext()
	{
		return TL.get();
	}

	@ApiCallContextNotRequired
	public static void setBackendConfig(@NonNull BackendConfig backendConfig, boolean loadAppState)
	{
		DpApi.backendConfig = backendConfig;
		if(loadAppState)
		{
			loadAndSetGlobalAppState();
		}
	}

	@ApiCallContextNotRequired
	public static void setCurrentAppState(@NonNull AppState appState)
	{
		call(() ->
		{
			// The given state is accepted only if its parent hash matches the global state at the
			// start of this call. Otherwise setNewAppState throws Error.
			getCallContext().setNewAppState(appState);
			return null;
		});
	}
	//</editor-fold>

	//<editor-fold desc="## application mods">

	/**
	 * Request to set off-line mode of application.
	 *
	 * @param state
	 */
	@ApiCallContextNotRequired
	public static void setOfflineMode(boolean state)
	{
		// This flag applies to all threads, while continueOffline affects only the current call
		// context.
		offlineMode.set(state);
	}

	/**
	 * Marks the current call context as off-line.
	 */
	public static void continueOffline()
	{
		// This must be called inside DpApi.call. Outside a context it throws NullPointerException
		// with this message.
		Objects.requireNonNull(getCallContext(), "Volani API mimo kontext.").setOffline(true);
	}

	private static AtomicBoolean offlineMode = new AtomicBoolean(false);

	/**
	 * Get if application has to use resources in storage instead of calling services.<br/>
	 * Returns <tt>true</tt> in case:
	 * <ul>
	 *   <li> off-line mode is set</li>
	 *   <li> {@link CallContext#isOffline()}</li>
	 * </ul>
	 *
	 * @return <tt>true</tt> if application has to use resources in storage
	 */
	@ApiCallContextNotRequired
	public static boolean isOffline()
	{
		if(offlineMode.get())
		{
			return true;
		}
		return Optional.ofNullable(getCallContext()).map(CallContext::isOffline).orElse(false);
	}

	@ApiCallContextNotRequired
	public static boolean isOnline()
	{
		return !isOffline();
	}

	private static AtomicBoolean asyncMode = new AtomicBoolean(true);

	/**
	 * Application feature to allow use API {@link DpApi::call} asynchronous mode.
	 *
	 * @param state {@code true} - allows use additional tasks through {@link CallContext#registerAsyncTask(Callable)}
	 */
	@ApiCallContextNotRequired
	public static void setAsyncMode(boolean state)
	{
		asyncMode.set(state);
	}
	//</editor-fold>

	@ApiCallContextNotRequired
	public static void tick(String consumer)
	{
		synchronized($LOCK)
		{
			// Both known consumers run under $LOCK. A null consumer throws NullPointerException
			// from the switch.
			switch(consumer)
			{
				//@formatter:off
				case "storedAppStates":
					throw new NotImplementedException("Implementace mergovani [storedAppStates] - neimplementovano.");
				//@formatter:on
				case "synchronize":
					if(isOnline()){
						// This reenters $LOCK on the same thread, which a reentrant monitor
						// allows.
						DpApi.call(() ->
						{
							DpContextContainer.instance().getSessionService().testGlobalSessionAlive();
							ServerStatusService serverStatusService = DpContextContainer.instance().getServerStatusService();
							if(serverStatusService.checkServerAppVersionChanged(AppState.current().getSession())){
								serverStatusService.upgradeAppVersion();
							}
							AppState appState = AppState.current();
							serverStatusService.synchronizeAllAppResources(appState.getSession());
							// The finished notification is queued only when synchronization
							// changed the state.
							if(appState.isChange()) {
								GuiNotification.SynchronizationFinishedNotification notification = GuiNotification.SynchronizationFinishedNotification.builder().build();
								appState.getGuiNotificationsQueue().add(notification);
							}
							return null;
						});
					}
					break;
				default:
					String message = String.format("Ticker consumer unknown [%s].",consumer);
					log.severe(message);
					throw new Error(message);
			}
		}
	}

	/**
	 * Access to the configuration of the current global session.
	 */
	public static final class AppConfig
	{
		/**
		 * Check {@link DpSession} instance to obtain associated {@link Config} to return it.
		 *
		 * @return {@link Optional} of {@link Config}
		 */
		public static Optional<Config> _getConfig()
		{
			// This reads only the global state, never the in-progress state of a running call.
			return Optional.ofNullable(currentRef.get())
			               .map(AppState::getSessionOffline)
			               .map(DpSession::getConfig);
		}

		@Nonnull
		public static Config getConfig()
		{
			return _getConfig().orElse(null);
		}

		/**
		 * Interval to keep actual values replicated in client storage synchronized.
		 *
		 * @return long [sec]
		 */
		@Nonnull
		public static Long getSyncIntervalForegroundSec()
		{
			Optional<Config> config = _getConfig();
			// The default is 600 s, which is 10 minutes.
			return config.map(cfg -> cfg.getValueLong("settings", "syncIntervalForegroundSec")).orElse(10 * 60L);
		}

		@Nonnull
		public static Long getSyncIntervalBackgroundSec()
		{
			Optional<Config> config = _getConfig();
			// The default is 30 * 60 = 1800 s.
			return config.map(cfg -> cfg.getValueLong("settings", "syncIntervalBackgroundSec")).orElse(30 * 60L);
		}

		/**
		 * Timeout for saving the app state.
		 *
		 * @return timeout in milliseconds
		 */
		@Deprecated
		@Nonnull
		private static Long getSaveAppStateTimeoutMillis()
		{
			Optional<Config> config = _getConfig();
			// The default is 10 * 1000 = 10000 ms.
			return config.map(cfg -> cfg.getValueLong("settings", "saveAppStateTimeoutMillis")).orElse(10 * 1000L);
		}

	}

	/**
	 * Storage of user authentication information.
	 */
	public static final class Users
	{
		/**
		 * Authenticates user by credential <em>Login</em> + <em>Password</em>.
		 *
		 * @param login
		 * @param password
		 * @param rememberUser
		 * @param keepPersistent
		 * @return profile of the logged in user, or {@code null} if login failed
		 */
		public static UserProfile login(@NonNull String login, @NonNull String password,
                                        boolean rememberUser, boolean keepPersistent)
		{
			Boolean userLoggedIn = call(() -> DpContextContainer.instance().getUserProfileService().login(login, password, rememberUser, keepPersistent));
			if(userLoggedIn)
			{
				// The call has finished and the context is gone, so this reads the global state
				// that the login changes were just published to.
				return currentAppState().getUsersRegister().currentUserContext().getUserProfile();
			}
			return null;
		}

		/**
		 * Creates new user profile.
		 *
		 * @param form
		 * @return profile
		 */
		@Nonnull
		public static UserProfile createNewProfile(@NonNull RegistrationForm form)
		{
			return call(() -> DpContextContainer.instance().getUserProfileService().createNewProfile(form));
		}

		/**
		 * Switches to the user profile registered in the device.
		 *
		 * @param userProfileId
		 */
		public static void switchUser(@NonNull final Long userProfileId)
		{
			call(() ->
			{
				//@formatter:off
				UserContext userContext = Objects.requireNonNull(currentAppState().getUsersRegister().getUserContext(userProfileId),
																"User is not registered in device.");
				//@formatter:on
				DpContextContainer.instance().getSwitchUserTokenService().switchUser(userContext);
				return null;
			});
		}

		/**
		 * Requests recovery of a forgotten password for the e-mail.
		 *
		 * @param userEmail
		 * @return result of the request
		 */
		public static boolean passwordRecoveryRequest(@NonNull String userEmail)
		{
			return call(() -> DpContextContainer.instance().getUserProfileService().passwordRecoveryRequest(userEmail));
		}

		/**
		 * Terminates the profile registered in the device; returns {@code false} when off-line.
		 *
		 * @param userProfileId
		 * @param password
		 * @return
		 */
		public static boolean terminateProfile(Long userProfileId, @NonNull String password)
		{
			// When off-line this returns without entering a call, so no context is created and
			// nothing is published.
			if(isOffline())
			{
				return false;
			}
			return call(() ->
			{
				//@formatter:off
				UserContext userContext = Objects.requireNonNull(currentAppState().getUsersRegister().getUserContext(userProfileId),
																 "User is not registered in device.");
				//@formatter:on
				return DpContextContainer.instance().getUserProfileService().terminateProfile(userContext,password);
			});
		}

		@Nonnull
		public static List<SchoolClass> getSchoolClassList()
		{
			return call(() ->
			{
				return DpContextContainer.instance().getUserProfileService().getSchoolClassList();
			});
		}

		/**
		 * Returns the user contexts registered in the device, sorted by creation time.
		 *
		 * @return List of {@link UserContext} in the {@code Register}.
		 */
		@Offline
		@Nonnull
		public static List<UserContext> getUserContextList()
		{
			return call(() ->
			{
				return StreamSupport
						.stream(currentAppState().getUsersRegister().getContexts().values())
						.sorted(Comparators.comparing(UserContext::getCreated))
						.collect(Collectors.toList());
			});
		}

		/**
		 * Removes user profile from application storage upon {@code userProfileId} Id.
		 *
		 * @param userProfileId required identity of the user profile
		 * @return {@code true}, if user profile was removed from application storage
		 */
		public static boolean removeUserProfile(@NonNull Long userProfileId)
		{
			return call(() ->
			{
				AppState appState = currentAppState();
				UsersRegister usersRegister = appState.getUsersRegister();
				Long currentUserId = usersRegister.getCurrentUserId();
				boolean removeResult = usersRegister.removeUserProfile(userProfileId);
				// The session is killed only when the removed profile was the current user.
				if(removeResult && userProfileId.equals(currentUserId))
				{
					DpContextContainer.instance().getSessionService().killSession(appState.getSession());
					appState.getSession();
				}
				return removeResult;
			});
		}

		public static boolean checkNickIsFree(@NonNull String nick) {
			return call(() -> DpContextContainer.instance().getUserProfileService().checkNickIsFree(nick));
		}

		public static File getAvatarImage(long id, String validUntil, String fileExtension) {
			return DpContextContainer.instance().getUserProfileService().getAvatarImage(id,fileExtension,validUntil);
		}
	}

	public static final class StoredAppSlots
	{
		public static String getInitialStateData(@NonNull String resourceName)
		{
			return call(() -> {
				// getAppState is the state at the start of the outermost call, not the in-progress
				// copy, so changes made earlier in the same call are not visible here.
				DpSession dpSession = getCallContext().getAppState().getSession();
				return DpContextContainer.instance().getStoredAppStateService().getInitialStateData(dpSession,resourceName,(bytes->new String(bytes, StandardCharsets.UTF_8)));});
		}
	}

	public static final class StaticFiles
	{
		@ApiCallContextNotRequired
		@Offline
		public static File getFile(@NonNull String repositoryName, @NonNull Path filePath) throws FileNotFoundException
		{
			return DpContextContainer.instance().getStaticFileService().getFile(repositoryName, filePath);
		}


		static boolean syncAllStaticFiles(boolean force)
		{
			return call(() -> DpContextContainer.instance().getStaticFileService().syncAllStaticFiles(force));
		}
	}

	/**
	 * Facade API method to execute DP contest process in application.
	 */
	public static final class Contest
	{
		/**
		 * Returns contest progress for user of actual session.
		 *
		 * @return {@link ContestProgress}
		 */
		public static ContestProgress getContestProgress()
		{
			return call(() ->
			{
				//@formatter:off
				DpSession dpSession = currentAppState().getSession();
				return DpContextContainer.instance().getContestService().getContestProgress(dpSession);
				//@formatter:on
			});
		}

		/**
		 * Returns contest progress for user of actual session in the given round.
		 *
		 * @param roundCode contest round code
		 * @return {@link ContestProgress}
		 */
		public static ContestProgress getContestProgress(@NonNull String roundCode)
		{
			return call(() ->
			{
				//@formatter:off
				DpSession dpSession = currentAppState().getSession();
				return DpContextContainer.instance().getContestService().getContestProgress(dpSession, roundCode);
				//@formatter:on
			});
		}

		/**
		 * Try to submit code upon actual session.
		 *
		 * @param submittedCode
		 * @return {@link ContestCode}
		 * @see {@link ContestCode#getStatus()}
		 */
		@Nonnull
		public static ContestCode submitContestCode(@NonNull String submittedCode)
		{
			return call(() ->
			{
				DpSession dpSession = currentAppState().getSession();
				return DpContextContainer.instance().getContestService().submitContestCode(dpSession, submittedCode);
			});
		}

		/**
		 * Returns last <b>started</b> contest round.
		 *
		 * @param currentLevel
		 * @return {@link ContestRound}
		 */
		public static ContestRound getLastStartedContestRound(boolean currentLevel)
		{
			return call(() ->
			{
				DpSession dpSession = currentAppState().getSession();
				//@formatter:off
				return DpContextContainer.instance().getContestService().getLastStartedContestRound(dpSession, currentLevel);
				//@formatter:on
			});
		}
	}
}
