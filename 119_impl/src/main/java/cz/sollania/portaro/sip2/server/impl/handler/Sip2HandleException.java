/*
 * A runtime exception that carries a localizable Text for the terminal screen, exposed by a Lombok
 * getter, separately from the technical message. The constructors differ only in which of message
 * and cause they pass to RuntimeException, and every one requires the screen message.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class Sip2HandleException extends RuntimeException {

	@NonNull
	private final Text screenMessage;

	public Sip2HandleException(@NonNull Text screenMessage, @NonNull String message, @NonNull Throwable cause) {
		super(message, cause);
		this.screenMessage = screenMessage;
	}

	public Sip2HandleException(@NonNull Text screenMessage, @NonNull String message) {
		super(message);
		this.screenMessage = screenMessage;
	}

	/**
	 * With only a cause, RuntimeException takes the cause's toString() as the message.
	 */
	public Sip2HandleException(@NonNull Text screenMessage, @NonNull Throwable cause) {
		super(cause);
		this.screenMessage = screenMessage;
	}

	/**
	 * With no message and no cause, getMessage() returns null, so only the screen text describes
	 * the failure.
	 */
	public Sip2HandleException(@NonNull Text screenMessage) {
		this.screenMessage = screenMessage;
	}

}
