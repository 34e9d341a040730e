/*
 * Spring converter that writes a Boolean as the lowercase text "true" or "false"; Lombok's
 * parameter check rejects a null source with a NullPointerException.
 */
package cz.sollania.portaro.bool;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class BooleanToBoolStringConverter implements Converter<@NonNull Boolean, @NonNull String> {
    @Override
    @NonNull
    public String convert(@NonNull Boolean source) {
        return source ? "true" : "false";
    }

}
