/*
 * Lists the saving policies that can be requested. These are the two automatic policies of
 * RecordAutoSavingPolicy, with the same ids and labels, plus a manual-only option.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
public enum RecordAutoSavingPolicyRequest implements LabeledIdentified<String> {

    /**
     * RecordAutoSavingPolicy has no constant with the id "manual-only", so this option has no
     * counterpart in its codebook.
     */
    MANUAL_ONLY("manual-only", Texts.ofNative("Only manual saving")),
    AFTER_EACH_CHANGE_WHEN_DRAFT("after-each-change-when-draft", Texts.ofNative("Automatic saving when record is draft")),
    AFTER_EACH_CHANGE_ALWAYS("after-each-change-always", Texts.ofNative("Automatic saving always"));

    /**
     * Built from values(), so it holds all three constants, keyed by id.
     */
    public static final Codebook<RecordAutoSavingPolicyRequest, String> CODEBOOK = StaticCodebook.ofIdentified(RecordAutoSavingPolicyRequest.values());

    @Getter
    private final @NonNull String id;
    @Getter
    private final @NonNull Text text;

}
