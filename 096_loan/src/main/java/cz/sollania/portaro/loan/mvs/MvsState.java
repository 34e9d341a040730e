/*
 * Names a state of an interlibrary loan request by its integer id and gives it a localized display
 * text. The display text comes either from a fixed message code or from a lookup keyed by the
 * state's id.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Identified;

import java.io.Serializable;

public class MvsState extends BasicNamedLabeledIdentified<Integer> implements Identified<Integer>, Serializable {

    /**
     * The id of a not-accepted request, which gets its own message text instead of the column
     * lookup.
     */
    public static final int NOT_ACCEPTED_MVS_STATE_ID = -1;

    public MvsState(Integer id, String name) {
        super(id, name);
    }

    @Override
    public Text getText() {
        // The int constant is autoboxed for equals, so the id must be non-null or this throws
        // NullPointerException. Id -1 maps to "commons.neprijata", and any other id to a column
        // message lookup in DEF_STAVMVS.POPIS using the name and id.
        if (getId().equals(NOT_ACCEPTED_MVS_STATE_ID))
            return Texts.ofMessageCoded("commons.neprijata");
        else
            return Texts.ofColumnMessageCodedOrNative(getName(), "DEF_STAVMVS", "POPIS", getId());
    }
}
