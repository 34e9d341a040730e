/*
 * Wraps a delegate handler with a permission check. Before either handle or canHandle runs, the
 * security manager is asked to throw unless the request's authentication may perform NCIP_USE in
 * the request's department. A denied check therefore surfaces as an exception from canHandle too,
 * not as false.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.schema.NCIPMessage;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SecurityCheckingHandler implements NcipHandler {

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final NcipHandler delegate;

    @Override
    public NCIPMessage handle(NcipRequest<NCIPMessage> requestMessage) {
        throwWhenCannot(requestMessage);

        return delegate.handle(requestMessage);
    }

    @Override
    public boolean canHandle(NcipRequest<NCIPMessage> requestMessage) {
        throwWhenCannot(requestMessage);

        return delegate.canHandle(requestMessage);
    }

    private void throwWhenCannot(NcipRequest<NCIPMessage> requestMessage) {
        securityManager.throwIfCannot(NcipSecurityActions.NCIP_USE, requestMessage.getCurrentAuth(), requestMessage.getDepartment());
    }
}
