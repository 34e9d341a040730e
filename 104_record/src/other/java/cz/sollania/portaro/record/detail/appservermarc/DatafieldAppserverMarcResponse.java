package cz.sollania.portaro.record.detail.appservermarc;

import java.util.List;

import lombok.Data;
import lombok.NonNull;

/**
 * Struktura pro odpoved z Appserveru v casti datafield
 */
@Data
public final class DatafieldAppserverMarcResponse {

    /**
     * Kod tag. Napr. 490 neco.
     */
    @NonNull
    private final String number;

    /**
     * Indicators are single characters taken from the first character of the ind1 and ind2
     * attributes.
     */
    @NonNull
    private final Character ind1;

    @NonNull
    private final Character ind2;

    /**
     * Subfields keep the order in which they appear in the XML.
     */
    @NonNull
    private final List<SubfieldAppserverMarcResponse> subfields;
}
