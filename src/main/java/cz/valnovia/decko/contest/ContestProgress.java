/*
 * Tracks contest state as codes grouped into registers keyed by the source code they came from,
 * plus a map of quest values. Each register maps a code hash to its ContestCode, and lookups by
 * hash search all registers. putContestCode first removes the hash from whichever register holds
 * it, so a hash lives in at most one register. Codes with no source code go to a register under a
 * fixed placeholder key.
 */
package cz.valnovia.decko.contest;

import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.common.Streams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.Objects;
import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.tuple.Pair;

@Value
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class ContestProgress implements Serializable, DeepCopyFeature<ContestProgress> {
    // Register key for codes whose source code is unknown
    static final String NOT_RECOGNIZED_SOURCE_CODE = "#pending-rejected";

    @Builder.Default
    @Getter(AccessLevel.NONE)
    private final Map<String, ContestCodeMap> contestCodes = new HashMap<>();
    @Builder.Default
    @NonNull
    private final ContestQuestMap quests = new ContestQuestMap();

    public Map<String, ContestCodeMap> getContestCodes() {
        return contestCodes;
    }

    @Override
    public ContestProgress copy() {
        return toBuilder()
                .contestCodes(Helper.copyOf(contestCodes))
                .quests(Helper.copyOf(quests))
                .build();
    }

    @Nonnull
    public Set<String> getSourceCodes() {
        return contestCodes.keySet();
    }

    /**
     * Registers can exist but be empty, because containsContestCode and getContestCodeCount create
     * them on lookup, so register contents are checked rather than the size of the map.
     */
    public boolean isEmpty() {
        // Empty only when there are no quests and no register holds a code.
        return quests.isEmpty() && (contestCodes.isEmpty() || !StreamSupport.stream(contestCodes.values()).anyMatch(l -> !l.isEmpty()));
    }

    @Nonnull
    public Optional<ContestCodeMap> getRegisterByContestCodeHash(@NonNull String codeHash) {
        // Returns the first register found holding the hash; the put path keeps at most one such
        // register.
        return StreamSupport.stream(getSourceCodes()).map(contestCodes::get).filter(l -> l.containsKey(codeHash)).findAny();
    }

    @Nonnull
    public List<ContestCode> getContestCodeList() {
        // sorted() uses the natural order of ContestCode, so ContestCode must be Comparable or
        // sorting throws ClassCastException.
        return StreamSupport.stream(getSourceCodes())
                .map(contestCodes::get)
                .flatMap(m -> StreamSupport.stream(m.values()))
                .sorted()
                .collect(Collectors.toList());
    }

    @Nonnull
    public Optional<ContestCode> getContestCode(@NonNull String codeHash) {
        return StreamSupport.stream(getSourceCodes())
                .map(contestCodes::get)
                .map(map -> Optional.ofNullable(map.get(codeHash)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findAny();
    }

    public boolean containsContestCode(@NonNull String sourceCode, @NonNull String codeHash) {
        // Creates and stores an empty register for an unknown source code as a side effect.
        return _getOrCreateRegisterBySourceCode(sourceCode).containsKey(codeHash);
    }

    public long getContestCodeCount(@NonNull String sourceCode) {
        return _getOrCreateRegisterBySourceCode(sourceCode).size();
    }

    @Nonnull
    public Stream<Pair<String, ContestCode>> getContestCodeWithHashStream(@NonNull String sourceCode) {
        // Unlike the counting and contains methods, this does not create a register; an unknown
        // source code yields an empty stream of hash and code pairs.
        return Optional.ofNullable(contestCodes.get(sourceCode))
                .map(HashMap::entrySet)
                .map(StreamSupport::stream)
                .orElse(Streams.emptyStream())
                .map(Pair::of);
    }

    void setQuests(@NonNull Map<String, Long> quests) {
        // Replaces the contents in place because the field is final; the map passed in is copied
        // entry by entry.
        this.quests.clear();
        this.quests.putAll(quests);
    }

    ContestCode putContestCode(String sourceCode, @NonNull String codeHash, @NonNull String code, String rawCode, String expedition, long spentPoints, @NonNull ContestCode.ValidationState state) {
        return putContestCode(sourceCode, codeHash, new ContestCode(code, rawCode, expedition, spentPoints, state));
    }

    ContestCode putContestCode(String sourceCode, @NonNull String codeHash, @NonNull ContestCode contestCode) {
        // Both checks run before removal, so a rejected code leaves the old entry in place.
        Objects.requireNonNull(contestCode.getState(), "Validation state of contest code must not be null.");
        Objects.requireNonNull(contestCode.getCode(), "String value of contest code must not be null.");

        // Removing first moves a hash between registers: putting hash h under source B while it
        // sits under A returns the code from A and leaves h only in B.
        ContestCode oldContestCode = removeContestCode(codeHash);
        _getOrCreateRegisterBySourceCode(Optional.ofNullable(sourceCode).orElse(NOT_RECOGNIZED_SOURCE_CODE)).put(codeHash, contestCode);
        return oldContestCode;
    }

    ContestCode removeContestCode(@NonNull String codeHash) {
        // Returns null when no register holds the hash.
        return getRegisterByContestCodeHash(codeHash).map(l -> l.remove(codeHash)).orElse(null);
    }

    @Nonnull
    private ContestCodeMap _getOrCreateRegisterBySourceCode(@NonNull String sourceCode) {
        ContestCodeMap contestCodes = this.contestCodes.get(sourceCode);
        if (contestCodes == null) {
            contestCodes = new ContestCodeMap();
            this.contestCodes.put(sourceCode, contestCodes);
        }
        return contestCodes;
    }
}
