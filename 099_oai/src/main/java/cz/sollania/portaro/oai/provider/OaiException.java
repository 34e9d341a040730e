/*
 * Unchecked exception that carries a protocol error code and a detail text, both required and
 * exposed through getters.
 */
package cz.sollania.portaro.oai.provider;

import cz.sollania.portaro.oai.model.ErrorCode;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class OaiException extends RuntimeException {

    /**
     * Guard helper: it throws only when the condition is true and otherwise returns with no
     * effect.
     */
    public static void throwIf(boolean condition, ErrorCode errorCodeType, String errorDetail) {
        if (condition) {
            throw new OaiException(errorCodeType, errorDetail);
        }
    }

    @NonNull
    private final ErrorCode errorCode;

    @NonNull
    private final String errorDetail;

    public OaiException(
            @NonNull ErrorCode errorCode,
            @NonNull String errorDetail
    ) {
        // The message embeds both the code and the detail, so logs show both.
        super(String.format("OAI error code %s (%s)", errorCode, errorDetail));
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

}
