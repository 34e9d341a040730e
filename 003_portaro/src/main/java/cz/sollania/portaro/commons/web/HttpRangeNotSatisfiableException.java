/*
 * Unchecked exception for an unsatisfiable byte range; Lombok generates the standard constructors.
 */
package cz.sollania.portaro.commons.web;

import lombok.experimental.StandardException;

@StandardException
public class HttpRangeNotSatisfiableException extends RuntimeException {

}
