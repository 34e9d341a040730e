/*
 * Lists time granularities with numeric ids and localized labels. CODEBOOK looks them up by id, so
 * getById(2) yields MONTH.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Jackson writes each constant as an object of its id and text properties, not as the constant's
 * name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum TimeGranularity implements LabeledIdentified<Integer> {

    DAY      (5, Texts.ofMessageCoded("commons.granularity.Day")),
    MONTH    (2, Texts.ofMessageCoded("commons.granularity.Month")),
    YEAR     (1, Texts.ofMessageCoded("commons.granularity.Year")),
    ;

    @NonNull private final Integer id;
    @NonNull private final Text text;

    public static final Codebook<TimeGranularity, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

}
