package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor2.ValueEditor;

import lombok.NonNull;

/**
 * Search field as shown in a search form: with the datatype of its values and their editor.
 */
public record ViewableSearchField(
        @NonNull String id,
        @NonNull Text text,
        @NonNull ScalarDatatype datatype,
        @NonNull ValueEditor<?, ?, ?> editor
) implements LabeledIdentifiedRecord<String> {
}
