/*
 * Unchecked exception that keeps the SwitchUserToken it concerns, exposed through a
 * Lombok-generated getter.
 */
package cz.valnovia.decko.common.exception;

import cz.valnovia.decko.user.SwitchUserToken;
import lombok.Getter;
import lombok.NonNull;

public class SwitchUserTokenException extends RuntimeException {
	
	@Getter
	private SwitchUserToken token;
	
	public SwitchUserTokenException(@NonNull SwitchUserToken token) {
		// The message is the name of the token's status enum constant.
		super(token.getStatus().name());
		this.token = token;
	}
	
	public SwitchUserTokenException(SwitchUserToken token, @NonNull String message) {
		super(message);
		this.token = token;
	}
}
