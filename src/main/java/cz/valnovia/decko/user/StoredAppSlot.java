/*
 * Holds one numbered slot's named serializable data plus mutable metadata. Reads and writes go
 * through getResources, which picks the contest progress map for slot -1 and the plain resources
 * map otherwise. setData with null removes an entry, and copy produces an instance with fresh
 * copies of both maps.
 */
package cz.valnovia.decko.user;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.contest.ContestProgress;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor
@RequiredArgsConstructor
@Builder(toBuilder = true)
@SuppressWarnings("WeakerAccess")
public class StoredAppSlot implements DeepCopyFeature<StoredAppSlot> {

    /**
     * Sentinel slot numbers; only CONTEST_STATE_SLOT changes which map getResources returns.
     */
    public static final int CONTEST_STATE_SLOT = -1;
    public static final int INITIAL_STATE_SLOT = -2;

    @NonFinal
    @Setter(value = AccessLevel.PACKAGE)
    Object parentVersionMetadata;

    @NonFinal
    @Setter
    @Expose
    Object metadata;

    @Expose
    int slotNumber;

    /**
     * Builder.Default makes builder-created slots start with an empty map rather than null.
     */
    @Builder.Default
    Map<String, String> resources = new HashMap<>();

    /**
     * No getter, so the contest map is reachable only through getResources on the contest slot.
     */
    @Getter(AccessLevel.NONE)
    @Builder.Default
    Map<String, ContestProgress> contest = new HashMap<>();

    // the contest slot keeps its data in the contest map, every other slot in resources
    @SuppressWarnings("unchecked")
    public <T extends Serializable> Map<String, T> getResources() {
        // The cast is unchecked: resources holds Strings and contest holds ContestProgress, so a
        // mismatched T fails with ClassCastException only where the value is used.
        return (Map<String, T>) (slotNumber == CONTEST_STATE_SLOT ? contest : resources);
    }

    public Set<String> getResourceNames() {
        return getResources().keySet();
    }

    public <T extends Serializable> T getData(@NonNull String resourceName) {
        return this.<T>getResources().get(resourceName);
    }

    public <T extends Serializable> T setData(@NonNull String resourceName, T data) {
        // Null is never stored; setData("a", null) removes "a" and returns its previous value,
        // just as put returns the replaced one.
        if (data == null) {
            return this.<T>getResources().remove(resourceName);
        } else {
            return this.<T>getResources().put(resourceName, data);
        }
    }

    public StoredAppSlot copy() {
        // toBuilder keeps metadata references as they are; only the two maps are replaced with
        // Helper.copyOf results.
        return this.toBuilder()
                .resources(Helper.copyOf(this.resources))
                .contest(Helper.copyOf(this.contest))
                .build();
    }
}
