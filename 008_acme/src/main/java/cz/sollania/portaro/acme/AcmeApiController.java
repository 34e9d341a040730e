/*
 * Exposes HTTP endpoints that start certificate renewal and answer only after the work finishes,
 * so each request lasts as long as the whole ACME exchange.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class AcmeApiController extends GenericApiController {

    @NonNull
    private final AcmeService acmeService;

    @NonNull
    private final CertificateValidityChecker automaticRenewingCertificateValidityChecker;

    @RequestMapping("/api/acme/renew")
    public ActionResponse renew() {
        // Any failure while ordering or saving propagates out of this method instead of producing
        // an ok response.
        acmeService.renew();
        return FinishedActionResponse.ok();
    }

    @RequestMapping("/api/acme/renew-expiring")
    public ActionResponse checkAndRenew() {
        boolean renewed = this.automaticRenewingCertificateValidityChecker.check();
        // The boolean picks the text: true gives "Certificate was renewed", false gives
        // "Certificate was not renewed".
        return new FinishedActionResponse(Texts.ofNative("Certificate was " + (renewed ? "" : "not ") + "renewed"));
    }
    
}
