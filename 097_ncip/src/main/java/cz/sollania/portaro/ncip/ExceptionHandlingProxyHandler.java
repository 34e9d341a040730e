/*
 * Turns runtime failures of a wrapped handler into NCIP problem responses, so the handler chain
 * yields a message rather than an exception.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.schema.NCIPMessage;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ExceptionHandlingProxyHandler implements NcipHandler {

    @NonNull
    private final NcipHandler target;

    @NonNull
    private final ProblemCreator problemCreator;


    @Override
    public NCIPMessage handle(NcipRequest<NCIPMessage> requestMessage) {
        try {
            return target.handle(requestMessage);
        } catch (RuntimeException e) {
            log.error("Error while handling request {} by {}", requestMessage, target, e);
            return problemCreator.byException(e, requestMessage.getDepartment(), requestMessage.getLocale());
        }
    }

    /**
     * canHandle is passed through without the try, so its exceptions reach the caller unchanged.
     */
    @Override
    public boolean canHandle(NcipRequest<NCIPMessage> requestMessage) {
        return target.canHandle(requestMessage);
    }
}
