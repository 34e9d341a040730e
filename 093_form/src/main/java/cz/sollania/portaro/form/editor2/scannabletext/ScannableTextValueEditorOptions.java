/*
 * Holds the two scannable-text behaviour flags as nullable Booleans, where null means not set, and
 * hands them out as Optionals. Being immutable, it yields a new instance for each change made
 * through a Lombok with-method.
 */
package cz.sollania.portaro.form.editor2.scannabletext;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"autosubmit", "allowedAutomaticStart"})))
public class ScannableTextValueEditorOptions implements ValueEditorOptions {

    Boolean autosubmit;
    Boolean allowedAutomaticStart;

    // Both flags unset; the editor's withAutosubmit and withAllowedAutomaticStart start from this
    // when no options exist yet.
    public static ScannableTextValueEditorOptions getEmptyOptions() {
        return new ScannableTextValueEditorOptions(null, null);
    }

    public Optional<Boolean> getAutosubmit() {
        return Optional.ofNullable(autosubmit);
    }

    public Optional<Boolean> getAllowedAutomaticStart() {
        return Optional.ofNullable(allowedAutomaticStart);
    }

}
