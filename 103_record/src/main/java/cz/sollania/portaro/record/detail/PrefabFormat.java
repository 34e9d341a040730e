/*
 * Fixed set of field display formats, each with a string id and a native-language label. Jackson
 * writes each constant as an object built from its getters rather than as its name.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum PrefabFormat implements LabeledIdentified<String> {
    PERCENTAGE("percentage", Texts.ofNative("Percentage")),
    DATE_GRANULARITY("date_granularity", Texts.ofNative("Date granularity")),
    MARKDOWN_TEXT("markdown_text", Texts.ofNative("Markdown-ed text"));

    /**
     * Built from values(), so every constant, including any added later, is in the codebook keyed
     * by its string id.
     */
    public static final Codebook<PrefabFormat, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final String id;

    @NonNull
    private final Text text;
}
