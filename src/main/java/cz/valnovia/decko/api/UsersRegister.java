/*
 * Keeps one UserContext per user id and the id of the current user, and marks itself changed
 * whenever a profile is added or removed. copy gives a copy whose map is separate from this one.
 * The change flag is transient and left out of equality, so two registers with the same users and
 * current user compare equal whatever their flags say.
 */
package cz.valnovia.decko.api;

import cz.valnovia.decko.common.ChangeFeature;
import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.user.UserContext;
import cz.valnovia.decko.user.UserProfile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import java8.util.Comparators;
import java8.util.stream.StreamSupport;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * The users known on this device, by user id, and the current one.
 */
@Getter
@EqualsAndHashCode(exclude = "change")
public final class UsersRegister implements Serializable, DeepCopyFeature<UsersRegister>, ChangeFeature {

    private Map<Long, UserContext> contexts = new HashMap<>();

    @Setter
    private Long currentUserId;

    @Setter
    private transient boolean change = false;

    @Override
    public UsersRegister copy() {
        UsersRegister copy = new UsersRegister();
        // Helper.copyOf builds a new map of the same class and copies each value into it, so
        // adding or removing users in the copy leaves this register's map untouched.
        copy.contexts = Helper.copyOf(contexts);
        copy.currentUserId = currentUserId;
        copy.change = change;
        return copy;
    }

    /**
     * @return the user's context, null if the user is unknown
     */
    public UserContext getUserContext(Long userId) {
        return contexts.get(userId);
    }

    /**
     * @return the current user's context, null if there is none
     */
    public UserContext currentUserContext() {
        return currentUserId == null ? null : contexts.get(currentUserId);
    }

    @NonNull
    public UserContext addUserProfile(@NonNull UserProfile userProfile, boolean makeCurrent) {
        UserContext userContext = UserContext.builder().userProfile(userProfile).build();
        // A profile whose id is already known replaces that user's context with a fresh one built
        // from the profile.
        contexts.put(userProfile.getId(), userContext);
        if (makeCurrent) {
            currentUserId = userProfile.getId();
        }
        changed();
        return userContext;
    }

    public boolean removeUserProfile(@NonNull Long userId) {
        // An unknown id returns false, and the register is not marked changed.
        if (contexts.remove(userId) == null) {
            return false;
        }
        // The current id is cleared only when the current user is the one removed; removing any
        // other user keeps it.
        if (userId.equals(currentUserId)) {
            currentUserId = null;
        }
        changed();
        return true;
    }

    /**
     * @return the most recently added user, null if there is none
     */
    public UserContext latest() {
        // Picks the context with the greatest creation time; an empty register yields null.
        return StreamSupport.stream(contexts.values())
                .max(Comparators.comparing(UserContext::getCreated))
                .orElse(null);
    }
}
