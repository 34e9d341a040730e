/*
 * Guards a delegate NCIP handler with a per-department on/off switch. Both handle and canHandle
 * first ask the enabled provider about the request's department, and only then pass the call
 * through. When the module is off, an NcipException is thrown instead, so canHandle never answers
 * false for that reason.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.schema.NCIPMessage;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EnabledCheckingHandler implements NcipHandler {

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;

    @NonNull
    private final NcipHandler delegate;

    @Override
    public NCIPMessage handle(NcipRequest<NCIPMessage> requestMessage) {
        throwWhenNotEnabled(requestMessage);
        return delegate.handle(requestMessage);
    }

    @Override
    public boolean canHandle(NcipRequest<NCIPMessage> requestMessage) {
        throwWhenNotEnabled(requestMessage);
        return delegate.canHandle(requestMessage);
    }

    /**
     * Throws rather than returning a flag, so a disabled department shows up as a problem of type
     * "Service is not supported" with a localizable detail.
     */
    private void throwWhenNotEnabled(NcipRequest<NCIPMessage> requestMessage) {
        if (!enabledProvider.getOn(requestMessage.getDepartment())) {
            throw new NcipException("Service is not supported", Texts.ofNative("Module NCIP is not enabled on this server"));
        }
    }

    @Override
    public String toString() {
        return "EnabledCheckingHandler{of %s}".formatted(delegate);
    }
}
