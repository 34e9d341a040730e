/*
 * Stops a lending when the exemplar's price is above a per-department maximum, by throwing
 * Sip2HandleException from check.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PriceLendingChecker implements LendingChecker {

  @NonNull
  private final ContextualProvider<Department, @NonNull Integer> maxPriceProvider;


  /**
   * Reads the limit for ctx on every call, so a changed setting applies to the next check. Only
   * the exemplar's price is used from the arguments.
   */
  @Override
  public void check(@NonNull BasicUser lender, @NonNull Record document, @NonNull Exemplar exemplar, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
    Integer maxPrice = maxPriceProvider.getOn(ctx);

    // Strictly greater: with a maximum of 500, a price of 500 passes and 500.01 throws. The
    // exception carries a coded message for the terminal and an English detail with the price and
    // exemplar.
    if (NumberUtil.isGt(exemplar.getPrice().amount(), BigDecimal.valueOf(maxPrice))) {
      throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP3"),
          "Cannot lend, too high exemplar price %s (of exemplar %s)".formatted(exemplar.getPrice(), exemplar));
    }
  }

}
