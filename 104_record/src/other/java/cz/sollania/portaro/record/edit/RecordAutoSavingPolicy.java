/*
 * Three auto-saving policies identified by kebab-case string ids, each with an English native
 * label. Jackson serializes them as objects with id and text, and CODEBOOK resolves them by id.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum RecordAutoSavingPolicy implements LabeledIdentified<String> {
    MANUAL_ONLY("manual-only", Texts.ofNative("Only manual saving")),
    AFTER_EACH_CHANGE_WHEN_DRAFT("after-each-change-when-draft", Texts.ofNative("Automatic saving when record is draft")),
    AFTER_EACH_CHANGE_ALWAYS("after-each-change-always", Texts.ofNative("Automatic saving always")),
    ;

    /**
     * Built from getEnumConstants, so every constant, including any added later, is found by its
     * string id.
     */
    public static final Codebook<RecordAutoSavingPolicy, String> CODEBOOK = new StaticCodebook<>(RecordAutoSavingPolicy.class.getEnumConstants());

    @NonNull
    private final String id;

    @NonNull
    private final Text text;
}
