package cz.sollania.portaro.commons.convert;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník převádí hodnotu typu {@link Boolean} na typ {@link String}, který
 * obsahuje binární číslo - {@code "0"} nebo {@code "1"}.
 */
public class BooleanToBinaryNumberStringConverter
        implements Converter<@NonNull Boolean, @NonNull String> {
    
    @Override
    public String convert(@NonNull Boolean source) {
        // Unboxing a null source throws NullPointerException here, before any result is produced;
        // Lombok's null check on the parameter fires first.
        return source ? "1" : "0";
    }
    
}
