/*
 * Unchecked wrapper carrying an InterruptedException cause, as thrown by DistributedLocker.
 */
package cz.sollania.portaro.commons.concurrent;

public class RuntimeInterruptedException extends RuntimeException {

    public RuntimeInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

}
