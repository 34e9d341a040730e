package cz.sollania.portaro.exemplar.loancategory;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;

import lombok.NonNull;
import lombok.Value;

/**
 * Loan category of an exemplar (def_vypkat): lendable (je_pujc), present-only (je_prez, lent for
 * reading in place), title-level (je_tit) and so on.
 */
@Value
public class LoanCategory implements NamedLabeledIdentified<String>, Ordered {

    @NonNull String id;
    @NonNull String name;
    Integer order;
    boolean lendable;
    /** je_prez: lent only for use on site, in the reading room */
    boolean onSite;
    /** je_disl: may be lent within the building only */
    boolean inPlace;
    boolean renewable;
    boolean reservable;

}
