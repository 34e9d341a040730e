/*
 * Options of a password editor, holding one nullable withConfirmation flag; getEmptyOptions leaves
 * it null and the getter reports that as empty.
 */
package cz.sollania.portaro.form.editor2.password;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor
public class PasswordValueEditorOptions implements ValueEditorOptions {
    Boolean withConfirmation;

    public static PasswordValueEditorOptions getEmptyOptions() {
        return new PasswordValueEditorOptions(null);
    }

    /**
     * Replaces the Boolean getter Lombok would generate, so callers see an Optional.
     */
    public Optional<Boolean> getWithConfirmation() {
        return Optional.ofNullable(withConfirmation);
    }
}
