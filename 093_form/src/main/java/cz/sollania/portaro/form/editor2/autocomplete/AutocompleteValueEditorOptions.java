/*
 * Immutable autocomplete options holding a nullable minimum length and nullable static params,
 * both read as Optionals. The editor's URL setter uses withStaticParams to return a changed copy.
 */
package cz.sollania.portaro.form.editor2.autocomplete;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.Wither;

import static java.util.Optional.ofNullable;

@AllArgsConstructor
@Wither
@Value
public class AutocompleteValueEditorOptions implements ValueEditorOptions {

    Integer minLength;
    AutocompleteValueEditorStaticParams staticParams;

    /**
     * Both values are null. The editor starts from this when it has no options yet.
     */
    public static AutocompleteValueEditorOptions getEmptyOptions() {
        return new AutocompleteValueEditorOptions(null, null);
    }

    public Optional<Integer> getMinLength() {
        return ofNullable(minLength);
    }

    public Optional<AutocompleteValueEditorStaticParams> getStaticParams() {
        return ofNullable(staticParams);
    }

}
