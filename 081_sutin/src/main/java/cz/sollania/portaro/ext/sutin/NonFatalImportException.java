/*
 * Unchecked exception for import problems, carrying a message and no cause.
 */
package cz.sollania.portaro.ext.sutin;

public class NonFatalImportException extends RuntimeException {

    public NonFatalImportException(String message) {
        super(message);
    }
}
