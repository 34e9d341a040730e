package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

/**
 * Offered with an exception: after the user confirms the text, the request is sent again with the
 * named (ignoring) field set to true.
 */
public record FieldEnablingExceptionContinuation(@NonNull Text confirmationText,
                                                 @NonNull String fieldToEnable) {
}
