package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Texts;

import lombok.Getter;
import lombok.NonNull;

/**
 * Finished action whose message is rich text (html) to be shown as is.
 */
@Getter
public class RichTextFinishedResponse extends FinishedActionResponse {

    @NonNull private final String richText;

    public RichTextFinishedResponse(@NonNull String richText) {
        super(Texts.ofNative(richText));
        withResponseType("RichTextFinishedResponse");
        this.richText = richText;
    }
}
