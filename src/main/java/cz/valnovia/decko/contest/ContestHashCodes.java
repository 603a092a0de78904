/*
 * Holds the hashes of contest codes either as a set of unique hashes or as a map of shared hashes,
 * and decides lazily which of the two is the source. The live unique set is transient, so Gson,
 * which writes only exposed fields, persists it only after switchMode(false) parks it in the store
 * serialized as "uniqueHashes". switchMode(true) brings it back after reading. isEmpty and size
 * look only at whichever collection getType selects.
 */
package cz.valnovia.decko.contest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.valnovia.decko.common.DeepCopyFeature;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import lombok.Builder;

public class ContestHashCodes implements Serializable, DeepCopyFeature<ContestHashCodes> {
    @Expose
    private Integer tag;
    private transient Set<String> uniqueHashes;
    // Serialized under "uniqueHashes" while the live set is parked here (see switchMode)
    @Expose
    @SerializedName("uniqueHashes")
    private Set<String> uniqueHashesStore;
    @Expose
    private final Map<String, Set<String>> sharedHashes;

    private ContestCodeSourceType type;


    /**
     * Leaves tag, unique hashes and type null, so getType later resolves to SHARED when the map is
     * non-null.
     */
    public ContestHashCodes(Map<String, Set<String>> sharedHashes) {
        this.sharedHashes = sharedHashes;
    }

    @Builder(toBuilder = true, builderClassName = "ContestHashCodesBuilder")
    public ContestHashCodes(Integer tag, Set<String> uniqueHashes, Set<String> uniqueHashesStore, Map<String, Set<String>> sharedHashes, ContestCodeSourceType type) {
        this.tag = tag;
        this.uniqueHashes = uniqueHashes;
        this.uniqueHashesStore = uniqueHashesStore;
        this.sharedHashes = sharedHashes;
        this.type = type;
    }

    public Integer getTag() {
        return tag;
    }

    public Set<String> getUniqueHashes() {
        return uniqueHashes;
    }

    void setUniqueHashes(Set<String> uniqueHashes) {
        this.uniqueHashes = uniqueHashes;
    }

    Set<String> getUniqueHashesStore() {
        return uniqueHashesStore;
    }

    void setUniqueHashesStore(Set<String> uniqueHashesStore) {
        this.uniqueHashesStore = uniqueHashesStore;
    }

    public Map<String, Set<String>> getSharedHashes() {
        return sharedHashes;
    }

    @Override
    public ContestHashCodes copy() {
        // The builder receives the current field references, including the cached type, and passes
        // them back to the constructor.
        return toBuilder().build();
    }

    public ContestCodeSourceType getType() {
        // The type is computed once and cached, so later changes to the collections do not change
        // it. Examples: a null unique set with a shared map present gives SHARED; both null gives
        // UNIQUE; both present and empty gives UNIQUE; a non-empty unique set wins over a
        // non-empty shared map.
        if (type == null) {
            if (uniqueHashes == null || sharedHashes == null) {
                type = sharedHashes != null ? ContestCodeSourceType.SHARED : ContestCodeSourceType.UNIQUE;
            } else if (uniqueHashes.isEmpty() && sharedHashes.isEmpty()) {
                type = ContestCodeSourceType.UNIQUE;
            } else {
                type = !uniqueHashes.isEmpty() ? ContestCodeSourceType.UNIQUE : ContestCodeSourceType.SHARED;
            }
        }
        return type;
    }

    public boolean isEmpty() {
        switch (getType()) {
            case UNIQUE:
                return uniqueHashes == null || uniqueHashes.isEmpty();
            case SHARED:
                return sharedHashes == null || sharedHashes.isEmpty();
        }
        throw new IllegalStateException("Not supported contest code source type.");
    }

    public int size() {
        switch (getType()) {
            case UNIQUE:
                return uniqueHashes != null ? uniqueHashes.size() : 0;
            case SHARED:
                return sharedHashes != null ? sharedHashes.size() : 0;
        }
        throw new IllegalStateException("Not supported contest code source type.");
    }

    // Moves the unique hashes between the transient field and the serialized store
    void switchMode(boolean unique) {
        // Does nothing when the source field is null, so repeated calls in the same direction keep
        // the data.
        if (unique) {
            if (uniqueHashesStore != null) {
                uniqueHashes = uniqueHashesStore;
                uniqueHashesStore = null;
            }
        } else {
            if (uniqueHashes != null) {
                uniqueHashesStore = uniqueHashes;
                uniqueHashes = null;
            }
        }
    }
}
