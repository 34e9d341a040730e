package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.exemplar.volume.Volume;

import lombok.NonNull;

/**
 * Texty exemplaru pro vypis (napr. k nazvu dokumentu na samoobsluze).
 */
public class ExemplarViewFunctions {

    /**
     * Cislo: rocnik (svazek), rok a nazev cisla, napr. "5/2020 c. 3".
     */
    public static String exemplarIssueInfo(@NonNull Exemplar exemplar, @NonNull Volume volume) {
        return StringUtil.joinSkippingBlanksAndNulls(" ",
                StringUtil.joinSkippingBlanksAndNulls("/", volume.getVolumeNumber(), volume.getYear()),
                exemplar.getIssueName());
    }

    /**
     * Svazana periodika: rocnik, rok a rozsah cisel, napr. "5/2020 1-12".
     */
    public static String exemplarBundledVolumeInfo(@NonNull Exemplar exemplar) {
        return StringUtil.joinSkippingBlanksAndNulls(" ",
                StringUtil.joinSkippingBlanksAndNulls("/", exemplar.getBundledVolumeNumber(), exemplar.getBundledVolumeYear()),
                exemplar.getBundledVolumeIssueRange());
    }

}
