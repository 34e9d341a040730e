/*
 * Immutable description of a date field editor serialized with Jackson, where only type is
 * mandatory and every other property may be null and is returned wrapped in Optional. Callers
 * start from getEmptyEditor and chain with-methods, each returning a new copy; the option and
 * validation helpers substitute an empty options or validations object when none is set, so
 * chained calls keep earlier settings. Date bounds are stored as providers, so a bound is computed
 * when the provider is read rather than when it is set.
 */
package cz.sollania.portaro.form.editor2.date;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;
import lombok.experimental.FieldDefaults;

/**
 * ConstructorProperties names the constructor parameters in field declaration order so
 * property-based binding can use this all-args constructor; keep the list in step with the fields.
 */
@Value
@AllArgsConstructor(
        onConstructor_ = @ConstructorProperties({
                "type",
        "editorId",
        "editorName",
        "placeholder",
        "disabled",
        "visible",
        "options",
        "validations",
        "localizations"
        })
)
@With
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class DateValueEditor implements LocalizationsAwareValueEditor<DateValueEditorOptions, DateValueEditorValidations, DateValueEditor> {

    @NonNull @With ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    // Serialized under the JSON name isVisible rather than visible.
    @JsonProperty("isVisible") Boolean visible;
    DateValueEditorOptions options;
    DateValueEditorValidations validations;
    Map<String, Text> localizations;

    // Starts with the DATE type and every other property null; the resolver and with-chains build
    // on this.
    public static DateValueEditor getEmptyEditor() {
        return new DateValueEditor(
                BasicValueEditorType.DATE,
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

    @Override
    public Optional<String> getEditorId() {
        return Optional.ofNullable(editorId);
    }

    @Override
    public Optional<String> getEditorName() {
        return Optional.ofNullable(editorName);
    }

    @Override
    public Optional<Text> getPlaceholder() {
        return Optional.ofNullable(placeholder);
    }

    @Override
    public Optional<Boolean> getDisabled() {
        return Optional.ofNullable(disabled);
    }

    @Override
    public Optional<Boolean> getVisible() {
        return Optional.ofNullable(visible);
    }

    @Override
    public Optional<DateValueEditorOptions> getOptions() {
        return Optional.ofNullable(options);
    }

    @Override
    public Optional<DateValueEditorValidations> getValidations() {
        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(localizations);
    }

    // Delegates to the static helper on LocalizationsAwareValueEditor with this editor as the
    // base.
    @Override
    public DateValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    // Keeps any existing validations and changes only the required flag; with none set, it starts
    // from the empty validations.
    public DateValueEditor withRequired(boolean required) {
        return withValidations(getValidations()
                .orElseGet(DateValueEditorValidations::getEmptyValidations)
                .withRequired(required)
        );
    }

    public DateValueEditor withViewFormat(String viewFormat) {
        return withOptions(getOptions()
                .orElseGet(DateValueEditorOptions::getEmptyOptions)
                .withViewFormat(viewFormat)
        );
    }

    public DateValueEditor withOnlyDate(boolean onlyDate) {
        return withOptions(getOptions()
                .orElseGet(DateValueEditorOptions::getEmptyOptions)
                .withOnlyDate(onlyDate)
        );
    }

    public DateValueEditor withMinDateValidation(Provider<Instant> minDateProvider) {
        return withValidations(getValidations()
                .orElseGet(DateValueEditorValidations::getEmptyValidations)
                .withMinDateProvider(minDateProvider)
        );
    }

    public DateValueEditor withMaxDateValidation(Provider<Instant> maxDateProvider) {
        return withValidations(getValidations()
                .orElseGet(DateValueEditorValidations::getEmptyValidations)
                .withMaxDateProvider(maxDateProvider)
        );
    }

    public DateValueEditor withMaximumGranularity(DateValueEditorGranularity granularity) {
        return withOptions(getOptions()
                .orElseGet(DateValueEditorOptions::getEmptyOptions)
                .withMaximumGranularity(granularity)
        );
    }

    // The lambda calls futureValidationDate on this editor, not on the returned copy, so it reads
    // this editor's maximum granularity; call withMaximumGranularity before this method for that
    // granularity to apply. The bound is recomputed every time the provider is read.
    public DateValueEditor withFutureValidation(Provider<ZoneId> timeZoneProvider) {
        return withValidations(getValidations()
                .orElseGet(DateValueEditorValidations::getEmptyValidations)
                .withMinDateProvider(() -> futureValidationDate(timeZoneProvider))
        );
    }

    // Instant::now makes the upper bound the moment of each check, not the moment this method was
    // called.
    public DateValueEditor withPastValidation() {
        return withValidations(getValidations()
                .orElseGet(DateValueEditorValidations::getEmptyValidations)
                .withMaxDateProvider(Instant::now)
        );
    }

    // Current time in the supplied zone cut to whole minutes, or to the start of that local day
    // when granularity is DATE_ONLY or unset; e.g. 14:37:52 becomes 14:37 for DATE_AND_TIME and
    // 00:00 of the same day for DATE_ONLY, then it is converted to an Instant.
    private Instant futureValidationDate(Provider<ZoneId> timeZoneProvider) {
        var granularity = Optional.ofNullable(options)
                .flatMap(DateValueEditorOptions::getMaximumGranularity)
                .orElse(DateValueEditorGranularity.DATE_ONLY);

        var dateTime = ZonedDateTime.now(timeZoneProvider.get());
        dateTime = dateTime.truncatedTo(ChronoUnit.MINUTES);

        if (granularity == DateValueEditorGranularity.DATE_ONLY) {
            dateTime = dateTime.truncatedTo(ChronoUnit.DAYS);
        }

        return dateTime.toInstant();
    }

}
