/*
 * Enumerates the loan types with integer ids and localized labels. CODEBOOK resolves a stored id
 * to its constant, and JsonFormat OBJECT makes Jackson write each constant as an object of its
 * getters instead of its name.
 */
package cz.sollania.portaro.loan;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Typ vypujcky (def_typpujc, sloupec vypuc.fk_typpujc).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum LoanType implements LabeledIdentified<Integer> {

    STANDARD(0, Texts.ofMessageCoded("loan.type.STANDARD")),
    EXTERNAL(1, Texts.ofMessageCoded("loan.type.EXTERNAL")),
    TIMESLOT(2, Texts.ofMessageCoded("loan.type.TIMESLOT"));

    /**
     * Built from values(), so a new constant can be found by id without further changes; ids must
     * stay unique.
     */
    public static final Codebook<LoanType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;
}
