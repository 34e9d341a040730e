/*
 * Exposes a POST endpoint at /auth/bankid/notify that receives BankID notifications as a
 * notification_token request parameter. The department comes from the current request. The token
 * is first verified and decoded into events. Only then are the events handed to the handler, so a
 * bad token stops the request before any user is touched. The method returns nothing, so the
 * response body is empty on success.
 */
package cz.sollania.portaro.auth.bankid.notify;

import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.auth.bankid.notify.BankIDNotifyController.BANKID_NOTIFY_PATH;

@RequestMapping(BANKID_NOTIFY_PATH)
@ResponseBody
@RequiredArgsConstructor
public class BankIDNotifyController extends GenericApiController {

    static final String BANKID_NOTIFY_PATH = "/auth/bankid/notify";
    static final String NOTIFICATION_TOKEN_PARAM = "notification_token";

    private final @NonNull BankIDNotificationDecoderAndVerifier bankIDNotificationDecoderAndVerifier;
    private final @NonNull BankIDNotificationHandler bankIDNotificationHandler;

    @PostMapping
    public void notifyEndpoint(
            @RequestParam(NOTIFICATION_TOKEN_PARAM) String token,
            @CurrentDepartment Department ctx
    ) {
        // Any failure here propagates out of the request. Failures inside the handler are instead
        // logged per event and do not fail the response.
        List<NotificationEvent> notificationEvents = bankIDNotificationDecoderAndVerifier.verifyAndDecode(ctx, token);
        bankIDNotificationHandler.handleNotificationEvents(ctx, notificationEvents);
    }

}
