/*
 * Fixed set of source types a record holding can have, each with a numeric id and a
 * native-language label. CODEBOOK wraps all constants in a StaticCodebook. Shape OBJECT makes
 * Jackson write each constant as an object built from its getters rather than as its name.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum RecordHoldingSourceType implements LabeledIdentified<Integer> {

    CREATION(1, Texts.ofNative("Vytvoření")),
    ADOPTION(2, Texts.ofNative("Převzetí")),
    EXTERNAL_LOAN_RECORD(3, Texts.ofNative("Externí zdroj"));

    /**
     * Built from values(), so a newly added constant is included in the codebook automatically.
     */
    public static final Codebook<RecordHoldingSourceType, Integer> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;

}
