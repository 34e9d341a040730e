package cz.sollania.portaro.search.field;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.ScalarDatatype;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Search field given by its id and label; equal by id only.
 */
@Value
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BasicSearchField implements SearchField {

    @EqualsAndHashCode.Include
    @NonNull String id;
    @NonNull Text text;

    /** Datatype of the field's values; only built-in fields have it */
    @Nullable ScalarDatatype datatype;

    /** Odkud pole pochazi (jen pro ladeni) */
    @With
    @Nullable String sourceDescription;

    public BasicSearchField(@NonNull String id, @NonNull Text text) {
        this(id, text, null, null);
    }

    /**
     * Field built into the program (not defined by a field type); without a text, its label is
     * message "search.builtinfield.{id}".
     */
    public static BasicSearchField createBuiltIn(@NonNull String id, @NonNull ScalarDatatype datatype, @NonNull Text text) {
        return new BasicSearchField(id, text, datatype, "Built-in");
    }

    public static BasicSearchField createBuiltIn(@NonNull String id, @NonNull ScalarDatatype datatype) {
        return createBuiltIn(id, datatype, Texts.ofMessageCoded("search.builtinfield." + id));
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public Text text() {
        return text;
    }

    @Override
    public @Nullable String sourceDescription() {
        return sourceDescription;
    }

    @Override
    public String toString() {
        return id;
    }
}
