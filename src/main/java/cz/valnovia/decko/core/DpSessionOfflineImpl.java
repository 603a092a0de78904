/*
 * A fixed offline session with token "offline", ticket 0 and lastTouch equal to its creation date.
 * It always reports itself alive and ignores touch(), so its liveness never expires.
 */
package cz.valnovia.decko.core;

import java.util.Date;
import java.util.HashMap;

import lombok.NonNull;

class DpSessionOfflineImpl extends DpSessionImpl {

	public DpSessionOfflineImpl(@NonNull Date created) {
		// Passing created as lastTouch keeps getLastTouch non-null even though touch() does
		// nothing.
		super("offline", Status.alive, 0L, created, created, AuthMethod.NONE, null, new HashMap<>());
	}

	@Override
	public boolean isOffline() {
		return true;
	}

	@Override
	public boolean isLikelyAlive() {
		return true;
	}

	@Override
	public boolean isLikelyDead() {
		return false;
	}

	@Override
	public void touch() {
		// do not change
	}

	/**
	 * The copy stays offline and, like DpSessionImpl.copy(), shares the config and cache.
	 */
	@Override
	public DpSession copy() {
		DpSessionOfflineImpl copy = new DpSessionOfflineImpl(getCreated());
		copy.setAuthMethod(getAuthMethod());
		copy.setConfig(getConfig());
		copy.setDataCache(getDataCache());
		return copy;
	}
}
