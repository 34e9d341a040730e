package cz.sollania.portaro.loan.availability.timeslot;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Důvod, proč na slotu nelze objednat; kód posílá appserver v atributu {@code fail_reason_code}.
 */
@Getter
@RequiredArgsConstructor
public enum SlotNonCapableReason implements LabeledIdentified<String> {

    /** Slot je již plně obsazen. */
    CAPACITY_FULL("CAPACITY_FULL", "Slot je plně obsazen"),
    /** Na pobočce není v čase slotu volný exemplář. */
    NO_FREE_EXEMPLAR("NO_FREE_EXEMPLAR", "Není volný exemplář"),
    /** Pobočka má v čase slotu zavřeno. */
    DEPARTMENT_CLOSED("DEPARTMENT_CLOSED", "Pobočka je zavřená");

    public static final Codebook<SlotNonCapableReason, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final String id;
    @NonNull private final String nativeText;

    @Override
    public Text getText() {
        return Texts.ofNative(nativeText);
    }
}
