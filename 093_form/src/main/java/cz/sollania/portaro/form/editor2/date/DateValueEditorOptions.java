/*
 * Immutable option set for the date editor in which every field may be null, meaning unset, and
 * the getters expose each as Optional; editors start from getEmptyOptions and derive copies with
 * the generated with-methods.
 */
package cz.sollania.portaro.form.editor2.date;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;
import lombok.experimental.FieldDefaults;

@Value
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"maximumGranularity", "viewFormat", "onlyDate"}))
@With
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class DateValueEditorOptions implements ValueEditorOptions {

    // Read by DateValueEditor.futureValidationDate, where unset counts as DATE_ONLY.
    DateValueEditorGranularity maximumGranularity;
    String viewFormat;
    Boolean onlyDate;

    public static DateValueEditorOptions getEmptyOptions() {
        return new DateValueEditorOptions(null, null, null);
    }

    public Optional<DateValueEditorGranularity> getMaximumGranularity() {
        return Optional.ofNullable(maximumGranularity);
    }

    public Optional<String> getViewFormat() {
        return Optional.ofNullable(viewFormat);
    }

    public Optional<Boolean> getOnlyDate() {
        return Optional.ofNullable(onlyDate);
    }

}
