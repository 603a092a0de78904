package cz.valnovia.decko.common;

/**
 * Tracks whether an object has been changed.
 */
public interface ChangeFeature {

    /**
     * Only sets the flag; nothing here clears it again.
     */
    default void changed() {
        setChange(true);
    }

    boolean isChange();

    void setChange(boolean change);
}
