/*
 * Pairs a MappedAction with two localized texts, one general text and one for the action itself.
 */
package cz.sollania.portaro.intent;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledRecord;

import lombok.NonNull;

public record LabeledMappedAction<E>(@NonNull MappedAction<E> action, @NonNull Text text, @NonNull Text actionText) implements LabeledRecord {
}
