/*
 * Per-user state kept in the users register: the profile, a switch-user token, stored app slots
 * keyed by slot number, and a creation time. Only the @NonFinal fields can change after
 * construction. copy() rebuilds through toBuilder with copied profile, token and slot map, while
 * created keeps the same Date reference.
 */
package cz.valnovia.decko.user;

import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.contest.ContestProgress;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

import static cz.valnovia.decko.common.Helper.copyOf;
import static cz.valnovia.decko.user.SwitchUserToken.Status.UNKNOWN;

@Value
@NonFinal
@Builder( toBuilder = true )
@AllArgsConstructor
@SuppressWarnings( {"WeakerAccess"} )
public class UserContext implements Serializable, DeepCopyFeature {

	private final UserProfile userProfile;
	// Package-private accessors, so only this package can read or replace the token; other code
	// sees just its status.
	@NonFinal
	@Getter( AccessLevel.PACKAGE )
	@Setter( AccessLevel.PACKAGE )
	private SwitchUserToken switchUserToken;
	@NonFinal
	@Setter( AccessLevel.PACKAGE )
	@Builder.Default
	private Map<Integer, StoredAppSlot> storedAppSlots = new HashMap<>();
	@NonFinal
	@Builder.Default
	private Date created = new Date();

	@Override
	@Nonnull
	public UserContext copy() {
		return toBuilder()
				.userProfile( copyOf( userProfile ) )
				.switchUserToken( copyOf( switchUserToken ) )
				.storedAppSlots( copyOf( storedAppSlots ) )
				.build();
	}

	// A missing token reports UNKNOWN, the same status switchUser treats as not yet confirmed.
	public SwitchUserToken.Status getSwitchUserTokenStatus() {
		return switchUserToken == null
				? UNKNOWN
				: switchUserToken.getStatus();
	}

	public ContestProgress getContestProgress( @NonNull String roundCode ) {
		// A null or empty map, or a missing contest slot, yields null; a slot holding another type
		// for this round code would throw ClassCastException at the cast.
		if ( storedAppSlots == null || storedAppSlots.isEmpty() )
			return null;
		StoredAppSlot contestProgressSlot = storedAppSlots.get( StoredAppSlot.CONTEST_STATE_SLOT );
		if ( contestProgressSlot == null )
			return null;
		return (ContestProgress) contestProgressSlot.getData( roundCode );
	}

}
