/*
 * A fixed set of two send states, each with a string id and a localized label resolved from a
 * message code. CODEBOOK gathers all the constants for lookup.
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
 * The OBJECT shape makes Jackson write each constant as an object of its getters (id and text)
 * instead of as its name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
@Getter
public enum MessageSendingsSendStatus implements LabeledIdentified<String> {
    SENT("sent", Texts.ofMessageCoded("message.sentStatus.Sent")),
    UNSENT("unsent", Texts.ofMessageCoded("message.sentStatus.Unsent"));

    @NonNull
    private final String id;

    @NonNull
    private final Text text;

    /**
     * The codebook is declared after the constants, so values() already holds both when it is
     * built.
     */
    public static final Codebook<MessageSendingsSendStatus, String> CODEBOOK = new StaticCodebook<>(MessageSendingsSendStatus.values());

}
