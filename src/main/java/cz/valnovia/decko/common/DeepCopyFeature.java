package cz.valnovia.decko.common;

/**
 * Make deep copy for object
 */
public interface DeepCopyFeature<T extends DeepCopyFeature<T>> {

    <T> T copy();
}
