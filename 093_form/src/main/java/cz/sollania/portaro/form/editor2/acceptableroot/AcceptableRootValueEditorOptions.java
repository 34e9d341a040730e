/*
 * Immutable options for the acceptable-root editor: the root item whose tree can be chosen from,
 * plus a set of items shown as disabled. The root is required through Lombok's @NonNull.
 * disabledItems may be null, as getEmptyOptions produces it, and getDisabledItems then reports it
 * as empty. withDisabledItems returns a new copy.
 */
package cz.sollania.portaro.form.editor2.acceptableroot;

import cz.sollania.portaro.commons.object.Childrenable;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.With;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Getter
@Value
@With
public class AcceptableRootValueEditorOptions<ITEM extends LabeledIdentified<ID> & Childrenable<ITEM>, ID> implements ValueEditorOptions {

    @NonNull ITEM acceptableValue;
    Set<ITEM> disabledItems;

    public static <ITEM extends LabeledIdentified<ID> & Childrenable<ITEM>, ID> AcceptableRootValueEditorOptions<ITEM, ID> getEmptyOptions(ITEM acceptableValue) {
        return new AcceptableRootValueEditorOptions<>(acceptableValue, null);
    }

    public Optional<Set<ITEM>> getDisabledItems() {
        return Optional.ofNullable(disabledItems);
    }
}
