/*
 * Immutable response pairing a fond's integer id with its name and localized text, none of which
 * may be null.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.IdentifiedRecord;

import lombok.NonNull;

public record FondResponse(@NonNull Integer id, @NonNull String name, @NonNull Text text) implements IdentifiedRecord<Integer> {

}
