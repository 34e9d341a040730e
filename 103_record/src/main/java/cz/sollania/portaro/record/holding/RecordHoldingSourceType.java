/*
 * Fixed set of holding source types, each with a stable integer id and a localized text built from
 * a message code. The static CODEBOOK is built from all values. The OBJECT JSON shape makes
 * Jackson write each constant as an object of its getters, id and text, instead of its name.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;

@RequiredArgsConstructor
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum RecordHoldingSourceType implements LabeledIdentified<Integer> {

    CREATION(1, ofMessageCoded("record.holdingSource.Creation")),
    ADOPTION(2, ofMessageCoded("record.holdingSource.Takeover")),
    EXTERNAL_LOAN_RECORD(3, ofMessageCoded("record.holdingSource.ExternalSource"));

    public static final Codebook<RecordHoldingSourceType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;
    @NonNull
    private final Text text;

}
