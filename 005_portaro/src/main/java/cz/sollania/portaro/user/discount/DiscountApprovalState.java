/*
 * Enum of approval states whose ids equal their names, so the stored text and the constant line
 * up.
 */
package cz.sollania.portaro.user.discount;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stav schvalovani slevy, o kterou uzivatel pozadal.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum DiscountApprovalState implements LabeledIdentified<String> {

    IN_PROGRESS("IN_PROGRESS"),
    APPROVED("APPROVED"),
    REJECTED("REJECTED");

    /**
     * Resolves stored ids back to constants, as DiscountApprovalResolver.getState does.
     */
    public static final Codebook<DiscountApprovalState, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    /**
     * Serialized along with text, since the enum is written as a JSON object.
     */
    @NonNull private final String id;

    @Override
    public Text getText() {
        // Builds the message code from the name, e.g. REJECTED gives
        // user.DiscountApprovalState.REJECTED.
        return Texts.ofMessageCoded("user.DiscountApprovalState." + name());
    }
}
