package cz.sollania.portaro.loan.extern;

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
 * Organization providing some connection with our system in order to get documents from fonds
 * as externally provided resources (e.g. ereading books for loans).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
public enum ExternalLoanService implements LabeledIdentified<String> {

    /**
     * The string ids are what CODEBOOK looks services up by, so they must stay unique.
     */
    EREADING("ereading", Texts.ofMessageCoded("loan.externalLoanService.ereading")),
    FLEXIBOOKS("flexibooks", Texts.ofMessageCoded("loan.externalLoanService.flexibooks")),
    LEVNA_KNIHOVNA("levna_knihovna", Texts.ofMessageCoded("loan.externalLoanService.levnaKnihovna")),
    ;

    /**
     * The codebook is built from values(), so a newly added constant is included automatically.
     */
    public static final Codebook<ExternalLoanService, String> CODEBOOK = new StaticCodebook<>(values());

    @Getter
    @NonNull
    private final String id;

    /**
     * Way for display on UI.
     */
    @Getter
    @NonNull
    private final Text text;
}
