/*
 * Subclassable immutable options for a signature editor, holding one nullable canDoAction flag.
 * Null means unset, which the getter reports as an empty Optional, and @With returns modified
 * copies.
 */
package cz.sollania.portaro.form.editor2.signature;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.Value;
import lombok.With;
import lombok.experimental.NonFinal;

import org.springframework.lang.Nullable;

/**
 * <p>Options for editor (signature)</p>
 */
@Value
@NonFinal
@With
public class SignatureValueEditorOptions implements ValueEditorOptions
{
    @Nullable
    Boolean canDoAction;

    public static SignatureValueEditorOptions getEmptyOptions()
    {
        return new SignatureValueEditorOptions(null);
    }

    public Optional<Boolean> getCanDoAction()
    {
        return Optional.ofNullable(canDoAction);
    }
}
