/*
 * Manages a signed-in user's saved application slots: numbered slots holding metadata plus named
 * serializable resources, kept on a remote API and cached per user in the application state's
 * UserContext. Online methods call requireOnline and go through StoredAppStateApiService, while
 * the @Offline ones only read or change the cached slot map. The get...Data methods read the cache
 * first; on a miss they call the matching load...Data method, put the result into the map from
 * initAndGetStoredAppSlots and mark the state changed. Slot -1 is contest progress and slot -2
 * holds initial states; saving accepts only slots 0 and up and compares parent-version metadata
 * with the server copy.
 */
package cz.valnovia.decko.user;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.Offline;
import cz.valnovia.decko.api.UsersRegister;
import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.di.Component;
import cz.valnovia.decko.common.di.Inject;
import cz.valnovia.decko.common.exception.SwitchUserTokenException;
import cz.valnovia.decko.contest.ContestService;
import cz.valnovia.decko.core.Config;
import cz.valnovia.decko.core.DpSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import java8.util.Objects;
import java8.util.Optional;
import java8.util.function.BiFunction;
import java8.util.function.Function;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Nejsou podporovany anonymni prihlaseni
 */
@Component
public class StoredAppStateService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(StoredAppStateService.class.getName());

    /**
     * Slot reserved for current progress on the contest
     */
    private static final int CONTEST_STATE_SLOT = -1;

    /**
     * Slot reserved for initial contest state. One or more initial states can be stored in this slot.
     */
    private static final int INITIAL_STATE_SLOT = -2;

    @Inject
    private ContestService contestService;

    /**
     * Used only to switch every user context whose token status is OK.
     */
    @Inject
    private SwitchUserTokenService switchUserTokenService;

    private final StoredAppStateApiService apiService = new StoredAppStateApiService();

    /**
     * Nahraje z API seznam slotu.
     *
     * @param dpSession session nebo {@code null} pro defaultni
     */
    @Nonnull
    public List<StoredAppSlot> loadStoredAppSlotList(DpSession dpSession) {
        requireOnline();

        // A null session falls back to the default session; anonymous sessions are rejected before
        // any API call.
        dpSession = requireNotAnonymous(Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession));

        return apiService.getStoredAppSlotList(dpSession);
    }

    @Offline
    @Nonnull
    public Optional<Map<Integer, StoredAppSlot>> getStoredAppSlots(DpSession dpSession) {
        // Unlike the online loaders this needs an explicit session. The result is empty when the
        // users register, the user's context or its slot map is null; requireNotAnonymous runs
        // only once a register exists.
        Objects.requireNonNull(dpSession, "dpSession is marked non-null but is null");

        return Optional.of(getAppState())
                .map(AppState::getUsersRegister)
                .map(r -> r.getUserContext(requireNotAnonymous(dpSession).getAuthenticatedUserId()))
                .map(UserContext::getStoredAppSlots);
    }

    /**
     * @throws NullPointerException pri nezname prihlasenem uzivateli
     */
    @Offline
    @Nonnull
    public Map<Integer, StoredAppSlot> initAndGetStoredAppSlots(DpSession dpSession) {
        Objects.requireNonNull(dpSession, "dpSession is marked non-null but is null");

        Long authenticatedUserId = requireNotAnonymous(dpSession).getAuthenticatedUserId();
        UsersRegister usersRegister = getAppState().getUsersRegister();
        // A user without a context fails here, which is the NullPointerException the doc promises.
        UserContext userContext = Objects.requireNonNull(usersRegister.getUserContext(authenticatedUserId),"User context must not be null.");
        Map<Integer, StoredAppSlot> storedAppSlots = userContext.getStoredAppSlots();

        if (storedAppSlots != null) {
            return storedAppSlots;
        } else {
            // The map is created lazily and changed() marks the register so the new map is kept;
            // callers put slots straight into the returned map.
            Map<Integer, StoredAppSlot> slotsMap = new HashMap<>();
            userContext.setStoredAppSlots(slotsMap);
            usersRegister.changed();
            return slotsMap;
        }
    }

    @Nonnull
    Optional<StoredAppSlot> loadStoredAppSlot(DpSession dpSession, int slotNumber) {
        Objects.requireNonNull(dpSession, "dpSession is marked non-null but is null");

        requireOnline();

        requireNotAnonymous(dpSession);

        // The whole slot list is fetched and filtered; if several slots share the number, findAny
        // may return any of them.
        return StreamSupport.stream(apiService.getStoredAppSlotList(dpSession))
                .filter(it -> it.getSlotNumber() == slotNumber)
                .findAny();
    }

    /**
     * Pomocna funkce pro vytvoreni slotu s metadaty.
     */
    @Offline
    @Nonnull
    public StoredAppSlot createStoredAppSlot(int slotNumber, @Nonnull Object metaData) {

        Objects.requireNonNull(metaData, "metaData is marked non-null but is null");

        // Builds a slot for the local cache only; nothing is sent to the API.
        return StoredAppSlot.builder()
                .slotNumber(slotNumber)
                .metadata(metaData)
                .build();
    }

    public <M, T extends Serializable> Pair<M, T> loadStoredAppData(DpSession dpSession, int slotNumber, @Nonnull String resourceName, Function<byte[], T> decoder) {
        Objects.requireNonNull(resourceName, "resourceName is marked non-null but is null");
        Objects.requireNonNull(decoder, "decoder is marked non-null but is null");

        requireOnline();

        dpSession = requireNotAnonymous(Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession));

        // Two API calls: the data first, then the slot list for its metadata. Null data returns
        // null, not an empty pair.
        T data = apiService.loadStoredAppData(dpSession, slotNumber, resourceName, decoder);

        if (data == null) {
            return null;
        }

        // The metadata cast to M is unchecked, so a wrong M fails only where the caller uses it;
        // data without a matching slot raises IllegalStateException.
        return loadStoredAppSlot(dpSession, slotNumber).map(it -> Pair.of((M) it.getMetadata(), data))
                .orElseThrow(() -> new IllegalStateException(String.format("Mam data a nemam metadata slotNumber=[%s], resourceName=[%s].", slotNumber, resourceName)));
    }

    /**
     * Provede ulozeni slotu a aktualizuje jeho rodicovskou verzi metadat.
     */
    public void saveStoredAppSlot(DpSession dpSession, StoredAppSlot appSlot) {
        Objects.requireNonNull(appSlot, "appSlot is marked non-null but is null");

        requireOnline();

        int slotNumber = appSlot.getSlotNumber();

        Objects.requireNonNull(appSlot.getMetadata(), "Slot metadata must not be null.");

        Map<String, Serializable> resources = appSlot.getResources();

        checkArgument(resources != null && !resources.isEmpty(), "Slot data must not be empty.");
        // Negative numbers are the read-only slots, -1 and -2. Every argument check runs before
        // the session is resolved or the API is called.
        checkArgument(slotNumber >= 0, "Read-only slots can't be modified. Slot number must not be negative.");

        DpSession session = requireNotAnonymous(Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession));

        // Saving is off unless application.saveStateEnabled is set to true; the default is false.
        if (!session.getConfig().getValueBoolean("application", "saveStateEnabled", false)) {

            throw new IllegalStateException("Stored app states are disabled.");
        }

        // If the server has no slot with this number, a bare slot carrying only the number is
        // compared instead.
        StoredAppSlot serverAppSlot = StreamSupport.stream(apiService.getStoredAppSlotList(session))
                .filter(it -> it.getSlotNumber() == slotNumber)
                .findAny()
                .orElseGet(() -> StoredAppSlot.builder().slotNumber(slotNumber).build());

        // True when the metadata this slot was last saved against differs from what the server now
        // holds.
        if (this.checkRemoteAppSlotVersionChanged(appSlot, serverAppSlot)) {
            StreamSupport.stream(new ArrayList<String>()).forEach(resourceName -> {
                Serializable remoteData = null;
                try {
                    remoteData = this.apiService.loadStoredAppData(session, slotNumber, resourceName, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                serverAppSlot.setData(resourceName, remoteData);
            });

            // Reseni konfliktu verzi zatim neni implementovano, porovnani vzdy vraci false.
            boolean merged = ((BiFunction<StoredAppSlot, StoredAppSlot, Boolean>) (localStoredAppSlot, remoteStoredAppSlot) -> false)
                    .apply(appSlot, serverAppSlot);

            if (merged) {
                getAppState().changed();
            }
        }

        try {
            // Only after a successful save does the saved metadata become the parent version, so
            // the next save's check compares against it; if the API throws, the parent version
            // stays as it was.
            this.apiService.saveStoredAppSlot(session, slotNumber, appSlot.getMetadata(), appSlot.getResources());
            appSlot.setParentVersionMetadata(appSlot.getMetadata());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void removeStoredAppSlot(DpSession dpSession, int slotNumber) {
        requireOnline();

        // Together these checks accept -2 and every number from 0 up; -1 gets its own message, and
        // anything below -2 is rejected.
        checkArgument(slotNumber != CONTEST_STATE_SLOT, "Read-only slots can't be removed. Use reset contest progress.");
        checkArgument(slotNumber >= INITIAL_STATE_SLOT, "Read-only slots can't be removed.");

        dpSession = requireNotAnonymous(Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession));

        // For the initial-state slot the call returns silently, with no API call, when initial
        // states are inactive or no removables are configured.
        if (slotNumber == INITIAL_STATE_SLOT) {
            Config config = dpSession.getConfig();
            Boolean active = config.getValueBoolean("initialState", "active", true);
            List<String> removables = Helper.asList(config.getValueObject("initialState", "removables"));

            if (!active || removables == null || removables.isEmpty()) {

                return;
            }
        }

        apiService.removeStoredAppSlot(dpSession, slotNumber);
    }

    <T extends Serializable> Pair<Integer, T> loadInitialStateData(DpSession dpSession, @Nonnull String resourceName, Function<byte[], T> decoder) {
        Objects.requireNonNull(resourceName, "resourceName is marked non-null but is null");
        Objects.requireNonNull(decoder, "decoder is marked non-null but is null");

        requireOnline();

        // No anonymous check here; loadStoredAppData below performs it.
        dpSession = Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession);

        Config config = dpSession.getConfig();

        // initialState.active defaults to true, and the resource name must appear in
        // initialState.codes.
        checkArgument(config.getValueBoolean("initialState", "active", true), "Initial app states are disabled.");
        checkArgument(Helper.asList(config.getValueObject("initialState", "codes")).contains(resourceName), "Resource name is not valid initial state code.");

        Pair<String, T> metadataAndData = loadStoredAppData(dpSession, INITIAL_STATE_SLOT, resourceName, decoder);

        if (metadataAndData == null) {
            return null;
        }

        // Initial-state metadata is a numeric string: "3" becomes 3, while a non-numeric value
        // throws NumberFormatException.
        return Pair.of(Integer.valueOf(metadataAndData.getLeft()), metadataAndData.getRight());
    }

    /**
     * @throws NullPointerException pri chybejicim parametru
     */
    private Optional<StoredAppSlot> _getCachedSlot(Optional<Map<Integer, StoredAppSlot>> cache, int slotNumber) {
        // An empty cache and a missing slot both give an empty Optional, since map turns a null
        // lookup into empty.
        return cache.map(it -> it.get(slotNumber));
    }

    /**
     * @throws NullPointerException pri chybejicim parametru
     */
    private <T extends Serializable> Optional<T> _getCachedState(Optional<Map<Integer, StoredAppSlot>> cache, int slotNumber, @Nonnull String resourceName) {
        Objects.requireNonNull(resourceName, "resourceName is marked non-null but is null");

        // Empty when the cache, the slot or that resource is absent.
        return cache.map(it -> it.get(slotNumber))
                .map(it -> it.getData(resourceName));
    }

    /**
     * Nacte pocatecni stav z API, pokud jeste neni v cache, a vrati ho.
     *
     * @throws NullPointerException pri chybejicim parametru
     */
    public <T extends Serializable> T getInitialStateData(DpSession dpSession, @Nonnull String resourceName, Function<byte[], T> decoder) {
        Objects.requireNonNull(resourceName, "resourceName is marked non-null but is null");
        Objects.requireNonNull(decoder, "decoder is marked non-null but is null");

        DpSession session = Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession);

        // getStoredAppSlots rejects an anonymous session before the cache is read.
        Optional<Map<Integer, StoredAppSlot>> cacheOptional = getStoredAppSlots(session);

        return this.<T>_getCachedState(cacheOptional, INITIAL_STATE_SLOT, resourceName)
                .orElseGet(() -> {
                    Pair<Integer, T> metadataAndData = loadInitialStateData(session, resourceName, decoder);

                    // A null load is not cached, so the next call queries the API again.
                    if (metadataAndData == null) {

                        return null;
                    }

                    final Integer metadata = metadataAndData.getKey();
                    // initAndGetStoredAppSlots creates the slot map if the user has none yet.
                    final Map<Integer, StoredAppSlot> cache = initAndGetStoredAppSlots(session);
                    final StoredAppSlot cachedSlot;

                    // An existing -2 slot keeps its first metadata; only a new slot takes this
                    // load's metadata. Several initial-state resources thus share one slot.
                    if (cache.containsKey(INITIAL_STATE_SLOT)) {
                        cachedSlot = cache.get(INITIAL_STATE_SLOT);
                    } else {
                        cachedSlot = createStoredAppSlot(INITIAL_STATE_SLOT, metadata);
                        cache.put(INITIAL_STATE_SLOT, cachedSlot);
                    }

                    T data = metadataAndData.getValue();
                    cachedSlot.setData(resourceName, data);
                    // Marks the state changed so the newly cached resource is kept.
                    AppState.current().changed();

                    return data;
                });
    }
    
    /**
     * Prepne vsechny uzivatele s platnym switch user tokenem.
     */
    private void _upgradeInitialStateData_allUsers() {

        // A SwitchUserTokenException skips only that user; the loop goes on with the rest.
        requireOnline();

        StreamSupport.stream(getAppState().getUsersRegister().getContexts().values())
                .filter(userContext -> userContext.getSwitchUserTokenStatus().isOk())
                .forEach(userContext -> {
                    try {
                        switchUserTokenService.switchUser(userContext);
                    } catch (SwitchUserTokenException e) {
                        // Ignorovat, jelikoz token neni garantovane funkcni a platny.
                    }
                });
    }

    /**
     * Vrati metadata a data slotu z cache, pripadne je nahraje z API.
     *
     * @throws NullPointerException pri chybejicim parametru
     */
    public <M, T extends Serializable> Pair<M, T> getStoredAppData(DpSession dpSession, int slotNumber, @Nonnull String resourceName, Function<byte[], T> decoder) {
        Objects.requireNonNull(resourceName, "resourceName is marked non-null but is null");
        Objects.requireNonNull(decoder, "decoder is marked non-null but is null");

        DpSession session = Optional.ofNullable(dpSession).orElseGet(AbstractDpService::getSession);

        Optional<Map<Integer, StoredAppSlot>> cacheOptional = getStoredAppSlots(session);

        // A cached slot is returned only if it holds this resource; otherwise the API is queried.
        return _getCachedSlot(cacheOptional, slotNumber)
                .filter(it -> it.getData(resourceName) != null)
                .map(it -> (Pair<M, T>) (Pair) Pair.of(it.getMetadata(), it.getData(resourceName)))
                .orElseGet(() -> {
                    // Same load-and-cache path as getInitialStateData, but for any slot and
                    // keeping metadata of type M as returned.
                    Pair<M, T> metadataAndData = loadStoredAppData(session, slotNumber, resourceName, decoder);

                    if (metadataAndData == null) {

                        return null;
                    }

                    final M metadata = metadataAndData.getKey();
                    final Map<Integer, StoredAppSlot> cache = initAndGetStoredAppSlots(session);
                    final StoredAppSlot cachedSlot;

                    // An existing cached slot keeps its metadata and only gains this resource.
                    if (cache.containsKey(slotNumber)) {
                        cachedSlot = cache.get(slotNumber);
                    } else {
                        cachedSlot = createStoredAppSlot(slotNumber, metadata);
                        cache.put(slotNumber, cachedSlot);
                    }

                    cachedSlot.setData(resourceName, metadataAndData.getValue());
                    AppState.current().changed();

                    // The returned pair holds the same data object that was just cached.
                    return metadataAndData;
                });
    }

    @Offline
    public boolean checkRemoteAppSlotVersionChanged(StoredAppSlot localAppSlot, StoredAppSlot remoteAppSlot) {
        Objects.requireNonNull(localAppSlot, "localAppSlot is marked non-null but is null");
        Objects.requireNonNull(remoteAppSlot, "remoteAppSlot is marked non-null but is null");

        // Objects.equals treats two nulls as equal: a never-saved slot against a server slot
        // without metadata reports no change, while null against non-null reports a change.
        return !Objects.equals(localAppSlot.getParentVersionMetadata(), remoteAppSlot.getMetadata());
    }

    @Offline
    public void updateAppSlotParentVersion(StoredAppSlot localAppSlot, StoredAppSlot remoteAppSlot) {
        Objects.requireNonNull(localAppSlot, "localAppSlot is marked non-null but is null");
        Objects.requireNonNull(remoteAppSlot, "remoteAppSlot is marked non-null but is null");

        // Only a slot with the same number may take over the remote slot's metadata as its parent
        // version.
        checkArgument(localAppSlot.getSlotNumber() == remoteAppSlot.getSlotNumber(), "Slots are of different types.");

        updateAppSlotParentVersion(localAppSlot, remoteAppSlot.getMetadata());
    }

    @Offline
    public void updateAppSlotParentVersion(StoredAppSlot localAppSlot, Object remoteMetadata) {
        Objects.requireNonNull(localAppSlot, "localAppSlot is marked non-null but is null");

        // A null remoteMetadata clears the parent version, so the next check against server
        // metadata reports a change.
        localAppSlot.setParentVersionMetadata(remoteMetadata);
    }
}
