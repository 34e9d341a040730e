/*
 * Decorates another OAI handler so that any Exception from it is logged with the command and
 * returned as an OAI-PMH error response for that command. Errors that are not Exceptions still
 * propagate.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.oai.model.ErrorCode;
import cz.sollania.portaro.oai.model.ErrorResponse;
import cz.sollania.portaro.oai.model.OaiPmhResponse;
import cz.sollania.portaro.oai.provider.OaiException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Handler, který zachytává výjimky delegáta a převádí je na chybovou OAI odpověď
 */
@RequiredArgsConstructor
@Slf4j
public class ExceptionHandlingOaiHandler implements OaiHandler {

    @NonNull
    private final OaiHandler delegate;

    @Override
    public OaiPmhResponse handleCommand(@NonNull OaiCommand command) {
        try {
            return delegate.handleCommand(command);
        } catch (OaiException e) {
            log.error("Error while handle request {}", command, e);
            // The exception's own error code and detail are passed through.
            return OaiPmhResponse.ofError(command, new ErrorResponse(e.getErrorCode(), e.getErrorDetail()));
        } catch (Exception e) {
            log.error("Error while handle request {}", command, e);
            // Other exceptions map to UNKNOWN, with the message as detail, or the class simple
            // name when the message is null, e.g. "NullPointerException".
            return OaiPmhResponse.ofError(command, new ErrorResponse(ErrorCode.UNKNOWN, ObjectUtil.firstNotNull(e::getMessage, () -> e.getClass().getSimpleName())));
        }
    }
}
