/*
 * String-keyed map of contest codes; copy() builds a new map holding the same ContestCode
 * instances, not clones.
 */
package cz.valnovia.decko.contest;

import cz.valnovia.decko.common.DeepCopyFeature;

import java.util.HashMap;

public final class ContestCodeMap extends HashMap<String, ContestCode> implements DeepCopyFeature {
    @Override
    public ContestCodeMap copy() {
        ContestCodeMap copy = new ContestCodeMap();
        copy.putAll(this);
        return copy;
    }
}
