/*
 * Holds one optional canDoAction flag for an access-number editor. A null value means unset and
 * reads as an empty Optional, and withCanDoAction returns a new copy.
 */
package cz.sollania.portaro.form.editor2.accessnumber;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.With;

import org.springframework.lang.Nullable;

@AllArgsConstructor
@ToString
@EqualsAndHashCode
@With
public class AccessNumberValueEditorOptions implements ValueEditorOptions {

    @Nullable
    private final Boolean canDoAction;

    public static AccessNumberValueEditorOptions getEmptyOptions() {
        return new AccessNumberValueEditorOptions(null);
    }

    public Optional<Boolean> getCanDoAction() {
        return Optional.ofNullable(canDoAction);
    }
}
