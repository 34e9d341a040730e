/*
 * Unchecked exception for a bad request; Lombok generates the standard constructors.
 */
package cz.sollania.portaro.commons.web;

import lombok.experimental.StandardException;

@StandardException
public class HttpBadRequestException extends RuntimeException {

}
