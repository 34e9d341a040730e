/*
 * Lists the channels a message can be sent through, each with a String id and a label written in
 * native text. The static codebook built from all constants lets callers look up a medium by its
 * id.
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
 * The OBJECT shape makes Jackson serialize each constant as an object of its getter properties
 * instead of its name.
 */
@JsonFormat(shape= JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
@Getter
public enum MessageMedium implements LabeledIdentified<String> {

    UNDEFINED("undefined", Texts.ofNative("Nedefinováno")),
    INTERNAL("internal", Texts.ofNative("Interně")),
    POST("post", Texts.ofNative("Poštou")),
    SMS("sms", Texts.ofNative("SMS")),
    EMAIL("email", Texts.ofNative("E-mailem"));

    /**
     * Built from values(), so any constant added to the enum is registered here automatically.
     */
    public static final Codebook<MessageMedium, String> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    private final String id;
    @NonNull
    private final Text text;

}
