package cz.sollania.portaro.user.edit.request.single;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Edit of one field of a user: the ISIC/ITIC card number ({@code null} removes it).
 */
public record IsicSingleUserFieldEditation(
        @NotNull User user,
        @TextEditor
        @ValueEditorModifier("isicSingleUserFieldEditationRemoveValidatorModifier")
        @Nullable String value
) {

    /**
     * Drops the remote (async) card validation from the editor where verifying cards with Alive is
     * off for the department.
     */
    @RequiredArgsConstructor
    public static final class IsicSingleUserFieldEditationRemoveValidatorModifier implements TextValueEditorModifier<IsicSingleUserFieldEditation> {

        @NonNull
        private final ContextualProvider<Department, @NonNull Boolean> aliveVerifyEnabledProvider;

        @Override
        public TextValueEditor modify(TextValueEditor editor, IsicSingleUserFieldEditation formObject, Department ctx) {
            if (aliveVerifyEnabledProvider.getOn(ctx)) {
                return editor;
            }
            return editor.getValidations()
                    .map(validations -> editor.withValidations(validations.withAsync(null)))
                    .orElse(editor);
        }
    }
}
