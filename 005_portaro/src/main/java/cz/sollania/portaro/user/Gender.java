/*
 * Lists the two genders with their one-letter ids, a shared codebook for lookup by id, and
 * localized texts. A Spring converter accepts either an id or a constant name.
 */
package cz.sollania.portaro.user;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Pohlavi osoby.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum Gender implements LabeledIdentified<String> {

    MALE("M"),
    FEMALE("F");

    /**
     * The codebook is built from values(), so a new constant joins it automatically.
     */
    public static final Codebook<Gender, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final String id;

    @Override
    public Text getText() {
        // The message code comes from the constant name, for example "user.Gender.FEMALE".
        return Texts.ofMessageCoded("user.Gender." + name());
    }

    /**
     * Prevadi id ("M", "F") i nazev ("MALE", "FEMALE"), bez ohledu na velikost pismen.
     */
    public static class StringToGenderConverter implements Converter<String, Gender> {

        @Override
        public Gender convert(@NonNull String source) {
            for (Gender gender : values()) {
                // "m", "M", "male" and "MALE" all match alike, and the first matching constant in
                // declaration order wins.
                if (gender.id.equalsIgnoreCase(source) || gender.name().equalsIgnoreCase(source)) {
                    return gender;
                }
            }
            // Blank or any other text fails here.
            throw new IllegalArgumentException("Unknown gender '%s'".formatted(source));
        }
    }
}
