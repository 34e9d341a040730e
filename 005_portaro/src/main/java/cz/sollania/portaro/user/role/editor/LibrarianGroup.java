/*
 * Immutable librarian group with an integer id and a name, exposed as a labeled identified value.
 * Equality and hash code use only the id, so two groups with the same id but different names are
 * equal.
 */
package cz.sollania.portaro.user.role.editor;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * Skupina knihovniku (def_uziv.fk_group).
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LibrarianGroup implements LabeledIdentified<Integer> {

    @EqualsAndHashCode.Include
    @NonNull Integer id;
    @NonNull String name;

    @Override
    public Text getText() {
        return Texts.ofNative(name);
    }
}
