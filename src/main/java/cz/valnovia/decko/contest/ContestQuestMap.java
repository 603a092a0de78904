/*
 * A HashMap from quest keys to values, whose copy returns a new map holding the same entries.
 */
package cz.valnovia.decko.contest;

import cz.valnovia.decko.common.DeepCopyFeature;

import java.util.HashMap;

public class ContestQuestMap extends HashMap<String, Long> implements DeepCopyFeature {
    @Override
    public ContestQuestMap copy() {
        ContestQuestMap result = new ContestQuestMap();
        result.putAll(this);
        return result;
    }
}
