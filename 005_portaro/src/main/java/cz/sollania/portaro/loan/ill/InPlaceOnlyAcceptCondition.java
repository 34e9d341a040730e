/*
 * A condition with no data; its text is a fixed message code without arguments.
 */
package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;


import lombok.NonNull;

public record InPlaceOnlyAcceptCondition() implements AcceptCondition {

    @Override
    public @NonNull Text text() {
        return Texts.ofMessageCoded("loan.ill.AcceptCondition.InPlaceOnly");
    }
}
