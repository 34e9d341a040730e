/*
 * Contract for turning any Throwable into a Text for display.
 */
package cz.sollania.portaro.commons.localization;

public interface UserFriendlyExceptionTextResolver {
  Text resolve(Throwable exception);
}
