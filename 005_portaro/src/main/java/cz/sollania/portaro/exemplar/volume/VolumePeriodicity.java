/*
 * Fixed periodicities with numeric ids, the numbers stored in the volume table's periodicita
 * column, and message-coded labels. CODEBOOK looks a constant up by that number, and
 * SpringDbVolumeLoader uses it to map rows. The JSON object shape serializes each constant through
 * its getters instead of as a bare name.
 */
package cz.sollania.portaro.exemplar.volume;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * How often issues of a volume come out; the volume's periodicity multiplier repeats the period
 * (e.g. WEEK with multiplier 2 = fortnightly).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum VolumePeriodicity implements LabeledIdentified<Integer> {

    /**
     * The ids are what rows store, so renumbering a constant changes the meaning of existing
     * volumes.
     */
    IRREGULAR(0, Texts.ofMessageCoded("volume.periodicity.Irregular")),
    DAY(1, Texts.ofMessageCoded("volume.periodicity.Day")),
    WEEK(2, Texts.ofMessageCoded("volume.periodicity.Week")),
    MONTH(3, Texts.ofMessageCoded("volume.periodicity.Month")),
    QUARTER(4, Texts.ofMessageCoded("volume.periodicity.Quarter")),
    YEAR(5, Texts.ofMessageCoded("volume.periodicity.Year"));

    @NonNull private final Integer id;
    @NonNull private final Text text;

    /**
     * Built from values() during class initialization, after the constants exist, so it holds all
     * six.
     */
    public static final Codebook<VolumePeriodicity, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

}
