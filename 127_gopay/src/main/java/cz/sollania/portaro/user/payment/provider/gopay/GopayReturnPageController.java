/*
 * Handles the browser's return from GoPay at /payment/provider/gopay/return. It looks up the local
 * payment by the GoPay id from the query string, refreshes its state from GoPay through the
 * updater and renders the generic "message-page" view. That view gets a Czech result message and a
 * link back to the payer's user page. Every return therefore triggers a remote status fetch and
 * possibly a save, so reloading the page refreshes the state again.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping
@RequiredArgsConstructor
@Slf4j
public class GopayReturnPageController extends GenericPageController {

  @NonNull
  private final GopayPaymentLoader gopayPaymentLoader;

  @NonNull
  private final SubjectUpdater<GopayPayment, Department> gopayPaymentUpdater;

  @NonNull
  private final Provider<@NonNull String> publicContextPath;

  @NonNull
  private final NumberFormat currencyFormat;

  @NonNull
  private final ModelAndPageViewFactory modelAndPageViewFactory;

  @NonNull
  private final ContextualLocaleLocalizer<Department> localizer;

  @RequestMapping("/payment/provider/gopay/return")
  public ModelAndView paymentReturn(@RequestParam("id") long gopayPaymentId, @CurrentDepartment Department ctx, HttpServletRequest request) {
    log.info("Returned from gopay (payment {})", gopayPaymentId);
    var payment = gopayPaymentLoader.getByGopayPaymentId(gopayPaymentId);
    // Reassigned because the updater may return a newly saved instance instead of the loaded one,
    // and the message must reflect the refreshed state.
    payment = gopayPaymentUpdater.update(payment, ctx);
    // For a public context path "/portaro" and payer id 42, origin becomes "/portaro/#!/users/42".
    // Map.of rejects null values, so both entries must be non-null.
    var model = Map.<String, Object>of("message", createResultMessage(payment), "origin", String.format("%s/#!/users/%s", publicContextPath.get(), payment.getPayer().getId()));
    return modelAndPageViewFactory.pageView("message-page", ctx, request, model, List.of());
  }

  /**
   * Only CREATED, PAID and CANCELED get dedicated texts with the GoPay id; every other state falls
   * back to the state's own text, localized in the payment's department, without the id.
   */
  private String createResultMessage(GopayPayment payment) {
    return switch (payment.getState()) {
      // Each dedicated text formats the sum with the injected currency format and appends the
      // GoPay id so the user can quote it.
      case CREATED -> String.format("Platba %s byla vytvořena, čeká se na její přijetí (GoPay identifikátor platby je %s)", currencyFormat.format(payment.getSumToPay()), payment.getGopayPaymentId());
      case PAID -> String.format("Platba %s byla úspěšně provedena (GoPay identifikátor platby je %s)", currencyFormat.format(payment.getSumToPay()), payment.getGopayPaymentId());
      case CANCELED -> String.format("Platba %s byla zrušena (GoPay identifikátor platby je %s)", currencyFormat.format(payment.getSumToPay()), payment.getGopayPaymentId());
      default -> String.format("Platba %s je ve stavu %s", currencyFormat.format(payment.getSumToPay()), localizer.localize(payment.getState().getText(), payment.getDepartment()));
    };
  }

}
