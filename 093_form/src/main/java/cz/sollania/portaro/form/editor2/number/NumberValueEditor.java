/*
 * Immutable description of a number input editor, built by chained with-calls that each return a
 * new copy. Every optional property is nullable and exposed through the Optional getters the
 * editor interface requires. Each validation helper rebuilds the validations object from its
 * current value, or from an empty one, before storing it back.
 */
package cz.sollania.portaro.form.editor2.number;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@With
public class NumberValueEditor implements LocalizationsAwareValueEditor<NumberValueEditorOptions, NumberValueEditorValidations, NumberValueEditor>
{

    public static NumberValueEditor getEmptyEditor(){return new NumberValueEditor(BasicValueEditorType.NUMBER, null, null, null, null, null, null, null, null);}

    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;

    /**
     * Serialized under the name isVisible rather than visible.
     */
    @JsonProperty("isVisible")
    Boolean visible;
    NumberValueEditorOptions options;
    NumberValueEditorValidations validations;

    Map<String, Text> localizations;

    @Override
    public Optional<String> getEditorId()
    {
        return Optional.ofNullable(editorId);
    }

    @Override
    public Optional<String> getEditorName()
    {
        return Optional.ofNullable(editorName);
    }

    @Override
    public Optional<Text> getPlaceholder()
    {
        return Optional.ofNullable(placeholder);
    }

    @Override
    public Optional<Boolean> getDisabled()
    {
        return Optional.ofNullable(disabled);
    }

    @Override
    public Optional<Boolean> getVisible()
    {
        return Optional.ofNullable(visible);
    }

    @Override
    public Optional<NumberValueEditorOptions> getOptions()
    {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<NumberValueEditorValidations> getValidations()
    {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations()
    {
        return Optional.ofNullable(localizations);
    }

    @Override
    public NumberValueEditor addLocalization(final String messageKey, final Text localization)
    {
        // Delegates to the interface's static helper, passing this editor so the result is again a
        // NumberValueEditor.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Takes the current validations, or empty ones when none are set, and applies a single change
     * before storing them. A first call on an editor without validations therefore creates the
     * validations object instead of failing on null.
     */
    public NumberValueEditor withRequired(boolean required)
    {
        return withValidations(getValidations()
                .orElseGet(NumberValueEditorValidations::getEmptyValidations)
                .withRequired(required)
        );
    }
    /**
     * The bound is wrapped in a StaticProvider, so the validations hold a provider of a constant
     * rather than a raw number.
     */
    public NumberValueEditor withMinValidation(double min)
    {
        return withValidations(getValidations()
                .orElseGet(NumberValueEditorValidations::getEmptyValidations)
                .withMinProvider(StaticProvider.of(min))
        );
    }
    public NumberValueEditor withMaxValidation(double max)
    {
        return withValidations(getValidations()
                .orElseGet(NumberValueEditorValidations::getEmptyValidations)
                .withMaxProvider(StaticProvider.of(max))
        );
    }
    public NumberValueEditor withPatternValidation(String regex)
    {
        return withValidations(getValidations()
                .orElseGet(NumberValueEditorValidations::getEmptyValidations)
                .withPattern(regex)
        );
    }
    public NumberValueEditor withPositiveOrZeroOnlyValidation() //To je vlastně min 0.
    {
        return withMinValidation(0);
    }
    public NumberValueEditor withPositiveOnlyValidation() //To je vlastně min 1.
    {
        return withMinValidation(1);
    }

}
