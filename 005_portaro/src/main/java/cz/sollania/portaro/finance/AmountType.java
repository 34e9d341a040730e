package cz.sollania.portaro.finance;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

import lombok.Getter;
import lombok.NonNull;

/**
 * Type of a debt or payment (e.g. registration fee, reservation fee), belonging to a category of
 * types.
 */
@Getter
public class AmountType extends BasicNamedLabeledIdentified<Integer> {

    @NonNull private final BasicNamedLabeledIdentified<Integer> category;

    /**
     * Whether the type is a credit the user can pay other types from (def_popl.je_kreditni).
     */
    private final boolean creditable;

    /**
     * VAT rate in percent that the sums of the type include (def_popl.sazba_dph, 0 when not set).
     */
    @NonNull private final Double vatRate;

    public AmountType(Integer id, String name, @NonNull BasicNamedLabeledIdentified<Integer> category) {
        this(id, name, category, false);
    }

    public AmountType(Integer id, String name, @NonNull BasicNamedLabeledIdentified<Integer> category, boolean creditable) {
        this(id, name, category, creditable, 0.0);
    }

    public AmountType(Integer id, String name, @NonNull BasicNamedLabeledIdentified<Integer> category, boolean creditable, @NonNull Double vatRate) {
        super(id, name);
        this.category = category;
        this.creditable = creditable;
        this.vatRate = vatRate;
    }
}
