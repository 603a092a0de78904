package cz.valnovia.decko.api;

import cz.valnovia.decko.common.ChangeFeature;
import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.contest.ContestHashCodes;
import cz.valnovia.decko.contest.ContestService;
import cz.valnovia.decko.core.DpContextContainer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

/**
 * The repository of {@link ContestHashCodes}.
 *
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ContestHashCodesRepository
    implements Serializable, DeepCopyFeature<ContestHashCodesRepository>, ChangeFeature {

    /**
     * Builder.Default keeps reg non-null when the builder never sets it.
     */
    @Builder.Default
    private final Map<String, ContestHashCodes> reg = new HashMap<>();

    /**
     * Transient, so a deserialized repository always starts with change false.
     */
    @Setter
    @Getter
    private transient boolean change = false;

    @Override
    public ContestHashCodesRepository copy() {
        // toBuilder alone would share the map, so reg is replaced with a copy.
        return toBuilder()
                .reg(Helper.copyOf(reg))
                .build();
    }

    @Nonnull
    public Set<String> getSourceCodes() {
        // This is the live key view of reg. Removing through it bypasses changed().
        return reg.keySet();
    }

    /**
     * Return true when none of {@link ContestHashCodes} is filled.
     */
    public boolean isEmpty() {
        if (reg.isEmpty()) {
            return true;
        }
        // True also when entries exist but every one of them is empty.
        return !StreamSupport.stream(reg.values()).anyMatch(contestHashCodes -> !contestHashCodes.isEmpty());
    }

    /**
     * Returns or loads {@link ContestHashCodes} entry.
     * @param sourceCode sourceCode - key of reg
     * @return entry in {@link #reg}
     */
    @Nonnull
    public ContestHashCodes getContestHashCodes(@NonNull String sourceCode) {
        ContestHashCodes contestHashCodes = reg.get(sourceCode);
        // A missing entry is loaded without a tag. An empty entry is reloaded with its stored tag.
        if (contestHashCodes == null) {
            return loadContestHashCodes(sourceCode, null);
        }
        if (contestHashCodes.isEmpty()) {
            return loadContestHashCodes(sourceCode, contestHashCodes.getTag());
        }
        return contestHashCodes;
    }

    /**
     * Register new {@link ContestHashCodes} with its version tag
     *
     * @param sourceCode registration key of {@link #reg}
     * @param tag - version tag of {@link ContestHashCodes}
     * @return entry in {@link #reg}
     */
    @Nonnull
    private ContestHashCodes loadContestHashCodes(@NonNull String sourceCode, Integer tag) {
        ContestService contestService = DpContextContainer.instance().getContestService();
        // Validates before touching reg, so an invalid code throws and leaves reg unchanged.
        if (!contestService.checkSourceCodeIsValid(sourceCode)) {
            String msg = String.format("Source code [ %s ] is not valid.", sourceCode);
            throw new IllegalArgumentException(msg);
        }
        ContestHashCodes contestHashCodes = null;
        // With a tag, the offline store is tried first. A null result falls through to the online
        // load below.
        if (tag != null) {
            contestHashCodes = contestService.loadContestHashCodesOffline(sourceCode, tag);
        } else {
            // Offline with no tag, a null-tag entry is stored instead of loading.
            if (DpApi.isOffline()) {
                contestHashCodes = ContestHashCodes.builder().tag(null).build();
            }
        }
        if (contestHashCodes == null) {
            contestHashCodes = contestService.loadContestHashCodes(null, sourceCode, tag);
        }
        // Always overwrites and marks a change, even if the result matches the old entry.
        reg.put(sourceCode, contestHashCodes);
        changed();
        return contestHashCodes;
    }

    /**
     * Remove item from list {@link #reg}.
     *
     * @param sourceCode - key of {@link #reg}
     * @return old value
     */
    public ContestHashCodes removeHashCodes(@NonNull String sourceCode) {
        ContestHashCodes contestHashCodes = reg.remove(sourceCode);
        if (contestHashCodes != null) changed();
        return contestHashCodes;
    }

    /**
     * Clear all hash codes.
     */
    public void clear() {
        // Marks a change only when there is something to remove.
        if (reg.isEmpty()) return;
        changed();
        reg.clear();
    }

}
