/*
 * Enumerates the day, month and year granularities, each with an integer id and a localized text
 * resolved from a message code. Jackson writes each constant as an object of its properties rather
 * than as its name, and CODEBOOK provides lookup of the constants by id.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.OBJECT;

@JsonFormat(shape = OBJECT)
@RequiredArgsConstructor
public enum TimeGranularity implements LabeledIdentified<Integer> {

    DAY(5, Texts.ofMessageCoded("commons.granularity.Day")),
    MONTH(2, Texts.ofMessageCoded("commons.granularity.Month")),
    YEAR(1, Texts.ofMessageCoded("commons.granularity.Year"));

    /**
     * values() runs during class initialization after all constants exist, so the codebook holds
     * all three.
     */
    public static final Codebook<TimeGranularity, Integer> CODEBOOK = new StaticCodebook<>(values());

    @Getter
    @NonNull
    private final Integer id;

    @Getter
    @NonNull
    private final Text text;

}
