package cz.sollania.portaro.exemplar.account;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;

import lombok.NonNull;
import lombok.Value;

/**
 * Accounting account an exemplar was bought from (def_ucty); dflt marks the default one
 * (je_default).
 */
@Value
public class Account implements NamedLabeledIdentified<String>, Ordered {

    @NonNull String id;
    @NonNull String name;
    Integer order;
    @NonNull Boolean dflt;

}
