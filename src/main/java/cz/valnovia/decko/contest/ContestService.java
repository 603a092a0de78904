package cz.valnovia.decko.contest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.ContestHashCodesRepository;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.api.UsersRegister;
import cz.valnovia.decko.applog.AppLogService;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.core.Config;
import cz.valnovia.decko.core.DpSession;
import cz.valnovia.decko.user.StoredAppSlot;
import cz.valnovia.decko.user.StoredAppStateService;
import cz.valnovia.decko.user.SwitchUserTokenService;
import cz.valnovia.decko.user.UserContext;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;
import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Service wrapper, which provides whole business logic around the contest features.
 */
@Component
public class ContestService extends AbstractDpService
{
	public static final String TEST_UNIQUE_CODE = "uniq-code-test";

	private static final Logger log = Logger.getLogger(ContestService.class.getName());
	private static final Gson gson = new GsonBuilder().create();

	/**
	 * Stored slot bytes are read as UTF-8 JSON of a ContestProgress.
	 */
	static final Function<byte[], ContestProgress> STORED_CONTEST_DATA_DECODER
		= data -> gson.fromJson(new String(data, StandardCharsets.UTF_8), ContestProgress.class);

	@Inject
	private AppLogService appLogService;

	@Inject
	private StoredAppStateService storedAppStateService;

	@Inject
	private SwitchUserTokenService switchUserTokenService;

	private final ContestApiService apiService = new ContestApiService();

	/**
	 * @param code contest code.
	 * @param normalized whether the code is already normalized.
	 * @return true if the code is the test code.
	 */
	private boolean isTestCode(String code, boolean normalized)
	{
		// Normalization lets differently shaped input compare equal to the test code.
		if (!normalized) code = Helper.normalizeCodeShape(code);
		return TEST_UNIQUE_CODE.equals(code);
	}

	/**
	 * Takes the contest progress storage slot from the backend, deserializes and returns it. If no such a page exists, returns <code>null</code>.
	 *
	 * @param roundCode round code.
	 * @return Pair of date-modified and contest progress.
	 */
	Pair<Date, ContestProgress> loadContestProgress(DpSession session, @NonNull String roundCode)
	{
		requireOnline();
		// A null session falls back to the default session, and anonymous sessions are rejected.
		session = requireNotAnonymous(Optional.ofNullable(session).orElseGet(AbstractDpService::getSession));

		// validate round code
		checkArgument(checkRoundCodeIsValid(session, roundCode), "Round code is not valid.");

		// Slot -1 is reserved for contest progress. A null result means no stored page exists for
		// this round.
		Pair<String, ContestProgress> pair = storedAppStateService.loadStoredAppData(session, StoredAppSlot.CONTEST_STATE_SLOT, roundCode, STORED_CONTEST_DATA_DECODER);
		if (pair == null) return null;

		try
		{
			// The server timestamp is parsed in the default time zone. An unparseable value keeps
			// the progress but drops the date, so the slot's parent version is not updated later.
			return Pair.of(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pair.getLeft()), pair.getRight());
		}
		catch (ParseException e)
		{
			return Pair.of(null, pair.getRight());
		}
	}

	/**
	 * Creates empty contest progress instance without date-modified.
	 */
	@Offline
	Pair<Date, ContestProgress> createContestProgress()
	{
		return Pair.of(null, new ContestProgress());
	}

	/**
	 * Returns contest progress storage (cached), for the last active round. When no contest slot is created for currently logged in user, new instance will be created,
	 * stored to the cache and returned.
	 *
	 * @return current contest progress.
	 */
	public ContestProgress getContestProgress(DpSession session)
	{
		return getContestProgress(session, null);
	}

	/**
	 * Returns contest progress storage (cached) for specific contest round. When no contest slot is created for currently logged in user, new instance will be created,
	 * stored to the cache and returned.
	 *
	 * @param roundCode round code, or null for the last started round.
	 * @return current contest progress.
	 */
	@Nonnull
	public ContestProgress getContestProgress(DpSession session, String roundCode)
	{
		// Contest is running for already authenticated users only
		session = requireNotAnonymous(Optional.ofNullable(session).orElseGet(AbstractDpService::getSession));

		// Find requested round.
		ContestRound contestRound;
		// An explicit round must be one of the configured round codes. A null round resolves to
		// the last started active round.
		if (roundCode != null)
		{
			// Requested round code.

			checkArgument(checkRoundCodeIsValid(session, roundCode), "Round code is not valid.");

			contestRound = getContestRound(session, roundCode);
			Objects.requireNonNull(contestRound, "Contest round definition is missing.");
		}
		else
		{
			// Automatic active round - typically latest started round.

			contestRound = getLastStartedContestRound(session, true);
			Objects.requireNonNull(contestRound, "Started contest round not found.");
		}

		// When progress exists in cache, always return it
		roundCode = contestRound.getCode();
		// The lookup uses the resolved round code, so a null argument is served from the cache
		// entry of the last started round.
		Optional<ContestProgress> contestProgressOffline = getContestProgressOffline(roundCode);
		if (contestProgressOffline.isPresent()) return contestProgressOffline.get(); // Return cached data

		// Obtain existing, or create new instance of ContestProgress. Returned date represents datetime of last change set by server.
		DpSession currentSession = session;
		// These are effectively-final copies for use in the lambda below.
		String currentRoundCode = roundCode;
		Pair<Date, ContestProgress> progressPair;
		if (DpApi.isOffline())
			progressPair = createContestProgress();
		else
			progressPair = Optional.ofNullable(Helper.callSafe(() -> loadContestProgress(currentSession, currentRoundCode))).orElseGet(this::createContestProgress);

		// Obtain the slot for contest progress (slot number = -1)
		Map<Integer, StoredAppSlot> appSlots = storedAppStateService.getStoredAppSlots(session).orElse(storedAppStateService.initAndGetStoredAppSlots(session));
		StoredAppSlot appSlot;
		if (appSlots.containsKey(StoredAppSlot.CONTEST_STATE_SLOT))
		{
			appSlot = appSlots.get(StoredAppSlot.CONTEST_STATE_SLOT);
		}
		else
		{
			appSlot = storedAppStateService.createStoredAppSlot(StoredAppSlot.CONTEST_STATE_SLOT, new Date());
			appSlots.put(StoredAppSlot.CONTEST_STATE_SLOT, appSlot);
		}

		// Store date-modified of server
		Date date = progressPair.getKey();
		// Only a server-dated result updates the parent version. A freshly created progress leaves
		// the slot version unchanged.
		if (date != null) storedAppStateService.updateAppSlotParentVersion(appSlot, date);

		// Store contest progress and return it
		ContestProgress progress = progressPair.getValue();
		appSlot.setData(roundCode, progress);
		// Marking the register as changed makes the new progress part of the next save.
		getAppState().getUsersRegister().changed();
		return progress;
	}

	@Offline
	Optional<ContestProgress> getContestProgressOffline(String roundCode)
	{
		// Contest is running for already authenticated users only
		DpSession session = requireNotAnonymous(getSession());

		// Validate round code
		checkArgument(checkRoundCodeIsValid(session, roundCode), "Round code is not valid.");

		// The result is empty when there are no slots, no slot -1, or no data for this round.
		return storedAppStateService.getStoredAppSlots(session) // Find app slots
			.map(appSlots -> appSlots.get(StoredAppSlot.CONTEST_STATE_SLOT)) // Get contest progress slot
			.map(appSlot -> (ContestProgress) appSlot.getData(roundCode)); // Return and convert to ContestProgress
	}

	/**
	 * Merges <code>contest slot</code> from two user's sessions, and store result to the <code>localAppSlot</code>.
	 * <p>
	 * Returns true when slot was modified.
	 *
	 * @param localAppSlot e.g. current contest slot.
	 * @param remoteAppSlot remote contest slot to be merged.
	 */
	@Offline
	boolean mergeContestSlots(@NonNull StoredAppSlot localAppSlot, @NonNull StoredAppSlot remoteAppSlot)
	{
		// The result starts as true when the remote version differs, even if no round data
		// changes.
		boolean mutated = storedAppStateService.checkRemoteAppSlotVersionChanged(localAppSlot, remoteAppSlot);

		// Merge by round codes
		for (String roundCode : remoteAppSlot.getResourceNames())
		{
			ContestProgress remoteCP = (ContestProgress) remoteAppSlot.getData(roundCode); // Source contest progress to be merged from
			// Target contest progress to be merged in
			ContestProgress localCP = Optional.ofNullable((ContestProgress) localAppSlot.getData(roundCode)).orElse(new ContestProgress());

			// Do merge and store result, store result
			if (mergeContestProgresses(localCP, remoteCP))
			{
				localAppSlot.setData(roundCode, localCP);
				mutated = true;
			}
		}

		// Switch slot into mutative state
		if (mutated) storedAppStateService.updateAppSlotParentVersion(localAppSlot, remoteAppSlot);
		return mutated;
	}

	/**
	 * Merges contest progresses together, storing the result to <code>local</code>. Merged remote codes are marked as ACQUIRED.
	 *
	 * @param local e.g. current progress.
	 * @param remote remote progress to be merged.
	 */
	@Offline
	boolean mergeContestProgresses(@NonNull ContestProgress local, @NonNull ContestProgress remote)
	{
		AtomicBoolean mutated = new AtomicBoolean(false);

		for (String sourceCode : remote.getSourceCodes())
		{
			// This sets the remote codes to ACQUIRED in place, so the remote progress object is
			// modified too. putContestCode returns the previous local entry, and a missing or
			// unequal entry marks the merge as changed.
			remote.getContestCodeWithHashStream(sourceCode).forEach(entry -> {
				ContestCode remoteContestCode = entry.getValue();

				remoteContestCode.setState(ContestCode.ValidationState.ACQUIRED);
				ContestCode localContestCode = local.putContestCode(sourceCode, entry.getKey(), remoteContestCode);

				if (localContestCode == null || !localContestCode.equals(remoteContestCode)) mutated.set(true);
			});

			// Remove locally acquired codes which are missing in remote progress
			long remoteACQCount = remote.getContestCodeCount(sourceCode);
			long localACQCount = local.getContestCodeWithHashStream(sourceCode).filter(p -> p.getValue().getState() == ContestCode.ValidationState.ACQUIRED).count();

			if (localACQCount != remoteACQCount)
			{
				// Leftover keys are collected into a list before removal so that local is not
				// modified while its own stream is being consumed.
				List<String> localACQLeftOvers = local.getContestCodeWithHashStream(sourceCode)
					.filter(p -> !remote.containsContestCode(sourceCode, p.getKey())) // Keys unknown to remote only
					.filter(p -> p.getValue().getState() == ContestCode.ValidationState.ACQUIRED) // ACQUIRED only
					.map(p -> p.getKey())
					.collect(Collectors.toList());

				StreamSupport.stream(localACQLeftOvers).forEach(local::removeContestCode);

				mutated.set(true);
			}
		}

		// Merge quests

		ContestQuestMap remoteQuests = remote.getQuests();
		// Quests are not merged key by key. When they differ at all, the remote map replaces the
		// local one.
		if (!remoteQuests.equals(local.getQuests()))
		{
			local.setQuests(remoteQuests);
			mutated.set(true);
		}

		return mutated.get();
	}

	/**
	 * Synchronize contest storage for specific user. Fetch the data from the remote backend, and if the version is different than local version of this slot, next merge
	 * happens.
	 */
	public void syncContestSlot(@NonNull DpSession dpSession)
	{
		requireNotAnonymous(dpSession);
		requireOnline();

		// Fetch round code
		ContestRound contestRound = getLastStartedContestRound(dpSession, true);
		// Nothing is synced when no active round has started.
		if (contestRound == null) return;
		String roundCode = contestRound.getCode();

		// Load remote data
		Pair<Date, ContestProgress> contestProgress = Optional.ofNullable(loadContestProgress(dpSession, roundCode)).orElseGet(this::createContestProgress);
		// The remote progress is wrapped as slot -1 with the server date as metadata, so the
		// version comparison below uses the server's modification time.
		StoredAppSlot remoteAppSlot = StoredAppSlot.builder().slotNumber(StoredAppSlot.CONTEST_STATE_SLOT).metadata(contestProgress.getKey()).build();
		remoteAppSlot.setData(roundCode, contestProgress.getValue());

		// AtomicBoolean is being used in lambda
		AtomicBoolean localAppSlotChanged = new AtomicBoolean(false);

		// Find local app slot, or prepare new one
		StoredAppSlot localAppSlot = storedAppStateService.getStoredAppSlots(dpSession)
				.map(storedData -> storedData.get(StoredAppSlot.CONTEST_STATE_SLOT)) // Pick contest slot (-1)
				.orElseGet(() -> {
					StoredAppSlot storedAppSlot = storedAppStateService.createStoredAppSlot(StoredAppSlot.CONTEST_STATE_SLOT, new Date());
					storedAppStateService.initAndGetStoredAppSlots(dpSession).put(StoredAppSlot.CONTEST_STATE_SLOT, storedAppSlot);
					// Creating the local slot counts as a change, so the register is flagged even
					// when no merge follows.
					localAppSlotChanged.set(true);
					return storedAppSlot;
				});

		// Next synchronize parent version, and if they differ, do the merge.
		if (storedAppStateService.checkRemoteAppSlotVersionChanged(localAppSlot, remoteAppSlot))
		{
			boolean localSlotChanged = mergeContestSlots(localAppSlot, remoteAppSlot);
			localAppSlotChanged.set(localAppSlotChanged.get() || localSlotChanged);
		}

		// Flag for save
		if (localAppSlotChanged.get()) getAppState().getUsersRegister().changed();
	}

	/**
	 * Loads contest hash codes for specific source code of the current contest round.
	 *
	 * @param session when <code>session</code> is <code>null</code>, default session is being taken.
	 * @param sourceCode a source code.
	 * @param tag A value of the tag param from previous response. Could be null.
	 * @return hash codes collection.
	 * @see AppState#getContestHashCodesRepository()
	 */
	public ContestHashCodes loadContestHashCodes(DpSession session, @NonNull String sourceCode, Integer tag)
	{
		requireOnline();
		session = Optional.ofNullable(session).orElseGet(AbstractDpService::getSession);

		// validate source code
		checkArgument(checkSourceCodeIsValid(session, sourceCode), () -> String.format("Source code [ %s ] is not valid.", sourceCode));

		// Load hash codes
		ContestHashCodes hashCodes = apiService.loadContestHashCodes(session, sourceCode, tag);

		if (hashCodes != null)
		{
			// In-memory instances are kept in switched-on mode. The persisted JSON is produced in
			// switched-off mode, and the finally block restores the on mode even if serialization
			// throws, because the same instance is returned to the caller.
			hashCodes.switchMode(true);

			// Only UNIQUE hash code sets are persisted for offline use.
			if (hashCodes.getType() == ContestCodeSourceType.UNIQUE) // Persist new version only for UNIQUE codes
			{
				// Persisting runs as a deferred task and reads hashCodes when it executes, not at
				// this point.
				DpApi.getCallContext().registerAsyncTask(() -> {
					BackendConfig.AppStatePersister appStatePersister = DpApi.currentBackendConfig().getAppStatePersister();

					// Get JSON in switched-off mode, then switch the mode back
					String json;
					try
					{
						hashCodes.switchMode(false);
						json = DpApi.getGson().toJson(hashCodes);
					}
					finally
					{
						hashCodes.switchMode(true);
					}

					// Persist JSON
					appStatePersister.saveHashCodes(sourceCode, hashCodes.getTag(), json);

					return null;
				});
				// AppState is flagged as changed right away, before the registered task has run.
				AppState.current().changed();
			}
		}

		return hashCodes;
	}

	/**
	 * Loads persisted instance of <code>ContestHashCodes</code>.
	 *
	 * @param sourceCode a source code.
	 * @param tag A value of the tag param. Must not be null.
	 * @return hash codes collection.
	 * @see AppState#getContestHashCodesRepository()
	 */
	@Offline
	public ContestHashCodes loadContestHashCodesOffline(@NonNull String sourceCode, @NonNull Integer tag)
	{
		// validate source code
		checkArgument(checkSourceCodeIsValid(getSession(), sourceCode), () -> String.format("Source code [ %s ] is not valid.", sourceCode));

		// Load serialized hash codes
		String hashCodesJson = DpApi.currentBackendConfig().getAppStatePersister().loadHashCodes(sourceCode, tag);
		// Null means nothing was persisted for this source and tag.
		if (hashCodesJson == null) return null;

		// Deserialize them
		ContestHashCodes codes = DpApi.getGson().fromJson(hashCodesJson, ContestHashCodes.class);
		// Deserialized codes are switched on, the same as codes loaded online.
		codes.switchMode(true);

		// Log
		if (log.isLoggable(Level.INFO))
		{
			String msg = String.format("Contest hash codes [%s :: %d] loaded from offline source.", sourceCode, tag);
			log.log(Level.INFO, msg);
		}

		return codes;
	}

	/**
	 * Loads contest hash codes for all valid source codes in batch.
	 *
	 * @param asyncMode execute operations in asynchronous mode.
	 */
	public void syncAllContestHashCodes(boolean asyncMode)
	{
		requireOnline();
		// The session is taken when the task runs. The tag of each source's cached codes is passed
		// along, and it is null when nothing has been cached yet.
		Callable<Void> task = () -> {
			DpSession session = getSession();

			StreamSupport.stream(getSourceCodes(session))
				.forEach(sc -> {
					ContestHashCodes codes = AppState.current().getContestHashCodesRepository().getContestHashCodes(sc);
					Integer tag = codes == null ? null : codes.getTag();
					loadContestHashCodes(session, sc, tag);
				});

			return null;
		};

		// In async mode the task is only registered here and runs later.
		if (asyncMode)
			DpApi.getCallContext().registerAsyncTask(task);
		else
			Helper.callUnsafe(task);
	}

	/**
	 * Searches for specific hash code in the cached contest hash codes of the current round's sources.
	 *
	 * @param contestCodeHash normalized hash code.
	 * @return source code, source type and matching shared sub-source, or null
	 */
	@Offline
	private Triple<String, ContestCodeSourceType, String> findContestCodeOffline(@NonNull String contestCodeHash)
	{
		// Work on a copy of AppState
		AppState appState = getAppState().copy();
		ContestHashCodesRepository repository = appState.getContestHashCodesRepository();

		for (String sourceCode : getSourceCodes(appState.getSession()))
		{
			try
			{
				ContestHashCodes hashCodes = repository.getContestHashCodes(sourceCode);
				// A source with no cached hash codes yet cannot match.
				if (hashCodes == null) continue;
				ContestCodeSourceType sourceType = hashCodes.getType();

				// UNIQUE sources match on the flat hash set. Other types search the per-sub-source
				// sets and return the key of the first set containing the hash.
				if (sourceType == ContestCodeSourceType.UNIQUE)
				{
					if (Optional.ofNullable(hashCodes.getUniqueHashes()).map(x -> x.contains(contestCodeHash)).orElse(false))
					{
						return Triple.of(sourceCode, sourceType, null);
					}
				}
				else
				{
					// Bind matching sub-source
					Map<String, Set<String>> sharedHashes = hashCodes.getSharedHashes();
					if (sharedHashes == null || sharedHashes.isEmpty()) continue;

					for (Map.Entry<String, Set<String>> entry : sharedHashes.entrySet())
					{
						if (entry.getValue().contains(contestCodeHash)) return Triple.of(sourceCode, sourceType, entry.getKey());
					}
				}
			}
			catch (IllegalArgumentException ignore)
			{
				// An IllegalArgumentException for one source is logged and the search moves on to
				// the next source.
				appLogService.putAppLog(getSession(), "LsD", "err", Helper.createStackTrace(3));
			}
		}

		// Null means no cached source knows the hash, and the caller then keeps the code as
		// PENDING.
		return null;
	}

	/**
	 * Submits the single contest (unique) code.
	 * <p>
	 * Note: When the code is already acquired in user's contest progress, the existing instance is returned. When online, the code is submitted to the backend,
	 * otherwise it is stored as pending.
	 *
	 * @return new instance of contest code.
	 */
	@Nonnull
	public ContestCode submitContestCode(@NonNull DpSession dpSession, @NonNull String submittedCode)
	{
		requireNotAnonymous(dpSession);
		boolean testingMode = BackendConfig.current().getEnvironment().isContestTestingMode();

		// The hash is taken from the normalized shape so that differently typed variants of one
		// code match. The raw submitted text is what gets sent and stored.
		String normalizedCode = Helper.normalizeCodeShape(submittedCode);
		String contestCodeHash = Helper.hashSha1(normalizedCode);

		// Only an ACQUIRED code short-circuits. PENDING or REJECTED codes with the same hash are
		// submitted again. getContestProgress throws when no active round has started.
		Optional<ContestCode> existingContestCode = getContestProgress(dpSession)
			.getContestCode(contestCodeHash).filter(x -> x.getState() == ContestCode.ValidationState.ACQUIRED);

		// Return existing code
		if (existingContestCode.isPresent()) return existingContestCode.get();

		// CMS configured test hash
		Triple<String, ContestCodeSourceType, String> location;
		// The test code skips the hash lookup and is treated as a UNIQUE code from no source.
		if (isTestCode(normalizedCode, true))
			location = Triple.of(null, ContestCodeSourceType.UNIQUE, null);
		else
			location = findContestCodeOffline(contestCodeHash);

		// Prepare new instance
		ContestCode code;
		if (location == null)
		{
			code = new ContestCode(submittedCode, null, null, System.currentTimeMillis(), ContestCode.ValidationState.PENDING);
		}
		else
		{
			// A SHARED match starts as ACCEPTED_PENDING, and any other match starts as PENDING.
			// The right element of location is the matching sub-source, which is null for UNIQUE.
			code = new ContestCode(submittedCode, null, location.getRight(), System.currentTimeMillis(), location.getMiddle() == ContestCodeSourceType.SHARED ?
				ContestCode.ValidationState.ACCEPTED_PENDING : ContestCode.ValidationState.PENDING);
		}

		// When online, try to submit the code online
		if (DpApi.isOnline())
		{
			try
			{
				// Apply the user's switch token before submitting
				UserContext userContext = AppState.current().getUsersRegister().getUserContext(dpSession.getAuthenticatedUserId());

				switchUserTokenService.applySwitchUserToken(dpSession, userContext);

				if (apiService.submitContestCode(dpSession, testingMode, submittedCode, null))
				{
					// In testing mode a successful code is returned as ACQUIRED and never written
					// to the user's progress.
					if (testingMode)
					{
						code.setState(ContestCode.ValidationState.ACQUIRED);
						return code;
					}

					// After a real acceptance the server copy is authoritative. get() throws if
					// the synced progress lacks the hash, and that exception is swallowed below,
					// so the local copy is stored instead.
					syncContestSlot(dpSession);
					return getContestProgress(dpSession).getContestCode(contestCodeHash).get();
				}

				// A rejected code is still stored below with state REJECTED.
				code.setState(ContestCode.ValidationState.REJECTED);
			}
			catch (Exception ignore)
			{
			}
		}

		// Add code to storage slot
		if (!testingMode)
		{
			UsersRegister usersRegister = AppState.current().getUsersRegister();
			UserContext userContext = usersRegister.getUserContext(dpSession.getAuthenticatedUserId());
			// Locally stored codes carry no source code and are keyed by the normalized hash.
			addContestCode(userContext, getLastStartedContestRound(dpSession, true).getCode(), null, contestCodeHash, code);
			usersRegister.changed();
		}

		return code;
	}

	/**
	 * Puts contest code to the user's contest progress.
	 *
	 * @param sourceCode may be null.
	 */
	@Offline
	void addContestCode(@NonNull UserContext userContext, @NonNull String roundCode, String sourceCode, @NonNull String codeHash, @NonNull ContestCode contestCode)
	{
		ContestProgress contestProgress = userContext.getContestProgress(roundCode);
		contestProgress.putContestCode(sourceCode, codeHash, contestCode);
	}

	/**
	 * Submits the (already stored) PENDING codes, then synchronizes the contest slot.
	 */
	public void submitPendingContestCodes(@NonNull DpSession dpSession)
	{
		requireNotAnonymous(dpSession);
		requireOnline();

		UsersRegister usersRegister = AppState.current().getUsersRegister();
		UserContext userContext = usersRegister.getUserContext(dpSession.getAuthenticatedUserId());
		ContestRound validRound = getLastStartedContestRound(dpSession, true);

		if (validRound != null)
		{
			ContestProgress contestProgress = userContext.getContestProgress(validRound.getCode());

			if (contestProgress != null)
			{
				for (String sc : contestProgress.getSourceCodes())
				{
					// Only codes whose state reports isPending are resubmitted, and a null state
					// is skipped. An accepted code keeps its state until the sync below brings in
					// the server's version.
					contestProgress.getContestCodeWithHashStream(sc)
						.filter(p -> Optional.ofNullable(p.getValue().getState()).map(ContestCode.ValidationState::isPending).orElse(false))
						.forEach(p -> {
							ContestCode cc = p.getValue();

							if (!apiService.submitContestCode(dpSession, false, cc.getCode(), null)) cc.setState(ContestCode.ValidationState.REJECTED);
						});
				}
			}
		}

		// Synchronize state
		syncContestSlot(dpSession);
	}

	/**
	 * Checks, if the quest was accomplished, by searching the quests of the contest progress of the last started round.
	 *
	 * @param questCode string code. Eg: <code>departure</code>
	 */
	@Offline
	public boolean isQuestAccomplished(@NonNull UserContext userContext, @NonNull String questCode)
	{
		ContestRound round = getLastStartedContestRound(getSession(), true);
		if (round == null) return false;
		ContestProgress contestProgress = userContext.getContestProgress(round.getCode());

		if (contestProgress == null) return false;

		// A quest counts as accomplished when its key is present, whatever the value.
		return Optional.ofNullable(contestProgress.getQuests()).map(m -> m.containsKey(questCode)).orElse(false);
	}

	/**
	 * Returns currently running round, if any.
	 *
	 * @param active track active or inactive rounds. When set on true, method returns last active and started round (vs round previously ended or round about to start).
	 * @return round info or null when no round is running now.
	 */
	@Offline
	public ContestRound getLastStartedContestRound(@NonNull DpSession dpSession, boolean active)
	{
		Date now = new Date();

		// With active set to true a round must be flagged active and not yet ended. A round must
		// always have started before now.
		List<ContestRound> chosen = StreamSupport.stream(getAllContestRounds(dpSession))
			.filter(roundInfo -> !active || (roundInfo.isActive() && roundInfo.getDateTo().after(now)))
			.filter(roundInfo -> roundInfo.getDateFrom().before(now))
			.collect(Collectors.toList());

		// The rounds are sorted, so the last match is the latest started round under
		// ContestRound's ordering.
		return chosen.isEmpty() ? null : chosen.get(chosen.size() - 1);
	}

	/**
	 * Returns all contest round codes.
	 *
	 * @return empty list or list of contest round codes.
	 */
	@Offline
	@Nonnull
	private List<String> getRoundCodes(@NonNull DpSession dpSession)
	{
		return _getConfigItems(dpSession, "contest", "roundCodes");
	}

	/**
	 * @return Assigned source code list. Could be empty.
	 */
	@Offline
	@Nonnull
	private List<String> getSourceCodes(@NonNull DpSession dpSession)
	{
		// Source codes come from the section "contestRound.<round code>". The list is empty when
		// no active round has started.
		return Optional.ofNullable(getLastStartedContestRound(dpSession, true)).map(ContestRound::getCode)
			.map(roundCode -> _getConfigItems(dpSession, "contestRound." + roundCode, "sourceCodes"))
			.orElse(Collections.emptyList());
	}

	/**
	 * Validates assigned source code for specific contest round.
	 *
	 * @return when configuration about inserted source code exists and valid, returns <code>true</code>, else <code>false</code>.
	 */
	@Offline
	private boolean checkSourceCodeIsValid(@NonNull DpSession dpSession, @NonNull String sourceCode)
	{
		return getSourceCodes(dpSession).contains(sourceCode);
	}

	/**
	 * Validates assigned source code for specific contest round.
	 *
	 * @return when configuration about inserted source code exists and valid, returns <code>true</code>, else <code>false</code>.
	 * @see #checkSourceCodeIsValid(DpSession, String)
	 */
	@Offline
	public boolean checkSourceCodeIsValid(@NonNull String sourceCode)
	{
		return checkSourceCodeIsValid(getSession(), sourceCode);
	}

	private List<String> _getConfigItems(@NonNull DpSession dpSession, String section, String key)
	{
		// A missing config value yields an empty list, never null.
		return Optional.ofNullable(Helper.asList(dpSession.getConfig().getValueObject(section, key)))
			.orElseGet(Collections::emptyList);
	}

	/**
	 * Validates provided <code>roundCode</code>, if it exists in the configured round codes. Invalid codes are logged.
	 *
	 * @return when configuration about such round exists, returns <code>true</code>, else <code>false</code>.
	 */
	@Offline
	private boolean checkRoundCodeIsValid(@NonNull DpSession dpSession, @NonNull String roundCode)
	{
		boolean valid = getRoundCodes(dpSession).contains(roundCode);

		if (!valid)
		{
			// An invalid round code logs both a stack trace and an app state snapshot.
			appLogService.putAppLog(dpSession, "LsD", "err", Helper.createStackTrace(3));
			appLogService.putAppLog(dpSession, "LsD", "state", Helper.createAppStateLogMessage());
		}

		return valid;
	}

	/**
	 * Returns instance of <code>ContestRound</code>, or <code>null</code> when the round section is not configured.
	 */
	@Offline
	private ContestRound getContestRound(@NonNull DpSession dpSession, @NonNull String roundCode)
	{
		String sectionName = "contestRound." + roundCode;

		return dpSession.getDataFromCache(sectionName, () -> {
			Config config = dpSession.getConfig();
			// The global contest flag defaults to true and a round's own flag defaults to false. A
			// round is active only when both are set.
			boolean contestActive = config.getValueBoolean("contest", "active", true);

			if (!config.hasSection(sectionName)) return null;

			Date dateFrom = config.getValueDate(sectionName, "dateFrom", null);
			Date dateStoryTo = config.getValueDate(sectionName, "storyDateTo", null);
			Date dateWinningSticker = config.getValueDate(sectionName, "winningStickersFrom", null);
			Date dateTo = config.getValueDate(sectionName, "dateTo", null);
			boolean roundActive = contestActive && config.getValueBoolean(sectionName, "active", false);

			return new ContestRound(roundCode, roundActive, dateFrom, dateStoryTo, dateWinningSticker, dateTo);
		});
	}

	/**
	 * Returns all contest rounds, sorted.
	 *
	 * @return empty list or ordinary list of contest rounds.
	 */
	@Offline
	@Nonnull
	private List<ContestRound> getAllContestRounds(@NonNull DpSession dpSession)
	{
		// The list is built once per session cache key. Codes without a configured round section
		// are dropped before sorting.
		return dpSession.getDataFromCache("contestRoundsSorted", () -> StreamSupport.stream(getRoundCodes(dpSession))
			.map(roundCode -> getContestRound(dpSession, roundCode))
			.filter(Objects::nonNull)
			.sorted()
			.collect(Collectors.toList()));
	}
}
