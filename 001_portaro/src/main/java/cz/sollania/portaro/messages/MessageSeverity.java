/*
 * A fixed scale of three message severities, each with a string id and a localized label from a
 * message code. CODEBOOK gathers all the constants.
 */
package cz.sollania.portaro.messages;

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
 * The OBJECT shape makes Jackson serialize each constant as an object with its id and text rather
 * than as a plain name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
@Getter
public enum MessageSeverity implements LabeledIdentified<String> {
    INFO("info", Texts.ofMessageCoded("message.severity.Info")),
    WARNING("warning", Texts.ofMessageCoded("message.severity.Warning")),
    URGENT("urgent", Texts.ofMessageCoded("message.severity.Urgent"));

    @NonNull
    private final String id;

    @NonNull
    private final Text text;

    /**
     * Static fields initialize after the enum constants, so values() here returns all three.
     */
    public static final Codebook<MessageSeverity, String> CODEBOOK = new StaticCodebook<>(MessageSeverity.values());

}
