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

    public AmountType(Integer id, String name, @NonNull BasicNamedLabeledIdentified<Integer> category) {
        super(id, name);
        this.category = category;
    }
}
