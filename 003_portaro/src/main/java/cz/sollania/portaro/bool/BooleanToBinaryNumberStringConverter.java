/*
 * Turns a Boolean into the digit string "1" for true and "0" for false; Lombok's parameter check
 * rejects null with a NullPointerException.
 */
package cz.sollania.portaro.bool;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class BooleanToBinaryNumberStringConverter implements Converter<@NonNull Boolean, @NonNull String> {

    @Override public String convert(@NonNull Boolean source) {
        return source ? "1" : "0";
    }

}
