/*
 * Holds a user's identity, where id is fixed and login, nick and gender have setters. copy()
 * rebuilds through toBuilder, giving a new instance whose fields reference the same values, so
 * later setter calls on one instance do not affect the other.
 */
package cz.valnovia.decko.user;

import cz.valnovia.decko.api.Gender;
import cz.valnovia.decko.common.DeepCopyFeature;

import java.io.Serializable;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder( toBuilder = true )
@AllArgsConstructor
public class UserProfile implements Serializable, DeepCopyFeature<UserProfile> {

	private static final long serialVersionUID = -1L;

	private final Long id;
	@NonFinal
	@Setter
	private String login;
	@NonFinal
	@Setter
	private String nick;
	@NonFinal
	@Setter
	private Gender gender;

	@Override
	@Nonnull
	public UserProfile copy() {
		return toBuilder().build();
	}
}
