package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.ValuableRecord;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Holder of a field value together with its label and display text.
 */
public interface FieldValueHolder extends Labeled, ValuableRecord<Object> {

    /**
     * Representation of the field value.
     */
    @NonNull
    Object value();

    /**
     * May be null only for holders that allow it, such as the static holder.
     */
    @Nullable
    String label();

    /**
     * Text description to be displayed with field value.
     */
    @NonNull
    Text text();

    /**
     * A null value yields null regardless of label and text; a non-null value requires non-null
     * text or throws NullPointerException.
     */
    static FieldValueHolder createStaticOrNull(@Nullable Object value, @Nullable String label, @Nullable Text text){
        if(value == null){
            return null;
        }
        return new StaticFieldValueHolder(
                value,
                label,
                Objects.requireNonNull(text, "Text cannot be null when value is not null")
        );
    }

    @Override
    default Text getText() {
        return text();
    }

}
