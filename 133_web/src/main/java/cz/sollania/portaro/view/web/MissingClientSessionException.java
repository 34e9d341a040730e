/*
 * Unchecked exception that carries only a message and is marked with LogOnlyAsDebug.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.logging.LogOnlyAsDebug;

@LogOnlyAsDebug
public class MissingClientSessionException extends RuntimeException {
	public MissingClientSessionException(String message) {
		super(message);
	}
}
