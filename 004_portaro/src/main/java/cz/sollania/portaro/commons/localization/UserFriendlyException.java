/*
 * Exception contract that adds only Labeled's members, declaring none itself.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Labeled;

public interface UserFriendlyException extends Labeled {
}
