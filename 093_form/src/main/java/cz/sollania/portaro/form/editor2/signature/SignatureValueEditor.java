/*
 * Immutable description of a signature field editor, built with Lombok @Value and @With so every
 * change returns a new instance. The with methods for canDoAction, required, max length and remote
 * validation each lazily create empty options or validations and then modify one setting, leaving
 * the rest intact. They can be chained from getEmptyEditor in any order.
 */
package cz.sollania.portaro.form.editor2.signature;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.validation.RemoteValidation;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

@SuppressWarnings("java:S6539")
@Value
@With
public class SignatureValueEditor implements LocalizationsAwareValueEditor<SignatureValueEditorOptions, TextValueEditorValidations, SignatureValueEditor>
{
    /**
     * Lombok adds a null check for this field in the constructor and in withType.
     */
    @NonNull
    ValueEditorType type;

    @Override
    public Optional<String> getEditorId()
    {
        return Optional.ofNullable(editorId);
    }

    String editorId;

    @Override
    public Optional<String> getEditorName()
    {
        return Optional.ofNullable(editorName);
    }

    String editorName;

    @Override
    public Optional<Text> getPlaceholder()
    {
        return Optional.ofNullable(placeholder);
    }

    Text placeholder;

    @Override
    public Optional<Boolean> getDisabled()
    {
        return Optional.ofNullable(disabled);
    }

    Boolean disabled;

    @Override
    public Optional<Boolean> getVisible()
    {
        return Optional.ofNullable(visible);
    }

    /**
     * Jackson reads and writes this field under the name "isVisible".
     */
    @JsonProperty("isVisible")
    Boolean visible;

    @Override
    public Optional<SignatureValueEditorOptions> getOptions()
    {
        return Optional.ofNullable(options);
    }

    SignatureValueEditorOptions options;

    @Override
    public Optional<TextValueEditorValidations> getValidations()
    {
        return Optional.ofNullable(validations);
    }

    TextValueEditorValidations validations;

    /**
     * Null is rejected by Lombok's check. Other option values already set are kept, and only
     * canDoAction is replaced.
     */
    public SignatureValueEditor withCanDoAction(@NonNull Boolean canDoAction)
    {
        return withOptions(getOptions()
            .orElseGet(SignatureValueEditorOptions::getEmptyOptions)
            .withCanDoAction(canDoAction)
        );
    }

    public SignatureValueEditor withRequired(boolean required)
    {
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withRequired(required));
    }

    /**
     * The constant is wrapped in a StaticProvider. For example, withMaxLength(50) yields
     * validations whose max-length provider always supplies 50, with required and the other
     * settings unchanged.
     */
    public SignatureValueEditor withMaxLength(int maxLength)
    {
        return withValidations(getValidations()
            .orElseGet(TextValueEditorValidations::getEmptyValidations)
            .withMaxlengthProvider(StaticProvider.of(maxLength))
        );
    }

    /**
     * Use this overload when the limit must be computed by a provider rather than fixed when the
     * editor is built.
     */
    public SignatureValueEditor withMaxLength(Provider<Integer> maxLengthProvider)
    {
        return withValidations(getValidations()
            .orElseGet(TextValueEditorValidations::getEmptyValidations)
            .withMaxlengthProvider(maxLengthProvider)
        );
    }

    public SignatureValueEditor withRemoteValidation(RemoteValidation remoteValidation)
    {
        // The remote validation is converted into an async validation and stored in the
        // validations. A null argument throws NullPointerException when it is dereferenced.
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withAsync(remoteValidation.toValueEditorAsyncValidation()));
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations()
    {
        return Optional.ofNullable(localizations);
    }

    Map<String, Text> localizations;

    @Override
    public SignatureValueEditor addLocalization(String messageKey, Text localization)
    {
        // Callers must keep the returned editor, since this instance cannot change.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    public static SignatureValueEditor getEmptyEditor()
    {
        // Arguments are positional in field declaration order. Only the type is set, and all other
        // settings start unset.
        return new SignatureValueEditor(
            ValueEditorAliasType.SIGNATURE,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        );
    }
}
