/*
 * Exposes an endpoint at the debug path that fetches a payment's current data directly from the
 * gateway, looked up by its gateway id. The gateway's own payment model is returned as the
 * response body. A permission check for showing payment debug data runs first, so an unauthorized
 * caller gets an exception before any gateway call is made. The current department is passed both
 * to the check and to the gateway query.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@Slf4j
@RequiredArgsConstructor
public class GopayDebugController extends GenericApiController {

    @NonNull
    private final GopayTemplate gopayTemplate;

    @RequestMapping(GopayConstants.DEBUG_PATH)
    @ResponseBody
    public cz.gopay.api.v3.model.payment.Payment getGopayPayment(@RequestParam("id") long gopayPaymentId,
                                                                 @CurrentDepartment Department ctx,
                                                                 UserAuthentication currentAuth) {
        securityManager.throwIfCannot(PaymentSecurityActions.PAYMENTS_SHOW_DEBUG, currentAuth, ctx);
        return gopayTemplate.getPaymentState(gopayPaymentId, ctx);
    }

}
