/*
 * Turns a subticket's condition reason into localized text for the condition the providing library
 * attached, or returns null when the subticket has no condition. getOn checks for a reason,
 * toAcceptCondition maps it to an AcceptCondition carrying that reason's value, and the
 * condition's Text is localized for the given context. Each reason reads its own subticket field,
 * which must be present for that reason.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.ziskej.json.ConditionReasonZiskejRequestResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticket;
import cz.sollania.portaro.loan.ill.AcceptCondition;
import cz.sollania.portaro.loan.ill.AnotherEditionAcceptCondition;
import cz.sollania.portaro.loan.ill.HigherFeeAcceptCondition;
import cz.sollania.portaro.loan.ill.InPlaceOnlyAcceptCondition;
import cz.sollania.portaro.loan.ill.LaterSendDateAcceptCondition;
import cz.sollania.portaro.loan.ill.ShorterLoanPeriodAcceptCondition;

import java.time.ZoneId;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ZiskejSubticketToAcceptConditionTextConverter<CTX> implements ContextualFunction<@NonNull ZiskejSubticket, CTX, @NullableNotBlank String> {

  @NonNull
  private final ContextualLocaleLocalizer<CTX> localizer;

  @NonNull
  private final Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;

  @Override
  public @NullableNotBlank String getOn(@NonNull ZiskejSubticket ziskejSubticket, CTX ctx) {
    ConditionReasonZiskejRequestResponse condReason = ziskejSubticket.condReason();
    // With no condition reason, nothing is built or localized, and the result is null.
    if (condReason == null) {
      return null;
    }

    Text acceptConditionText = toAcceptConditionText(ziskejSubticket);

    return localizer.localize(acceptConditionText, ctx);
  }

  private Text toAcceptConditionText(@NonNull ZiskejSubticket ziskejSubticket) {
    // Repeats getOn's null check so the invariant also holds here, since this method is reached
    // only after that check.
    ConditionReasonZiskejRequestResponse condReason = Objects.requireNonNull(ziskejSubticket.condReason());
    AcceptCondition acceptCondition = toAcceptCondition(ziskejSubticket, condReason);

    return acceptCondition.text();
  }

  private AcceptCondition toAcceptCondition(@NonNull ZiskejSubticket ziskejSubticket, ConditionReasonZiskejRequestResponse condReason) {
    // The switch covers every reason. For FEE, EDITION, SEND_DATE and RETURN_D, a missing value
    // field throws NullPointerException. ONLY_HERE needs no value.
    return switch (condReason) {
      case FEE -> new HigherFeeAcceptCondition(Objects.requireNonNull(ziskejSubticket.conditionAFee()));
      case EDITION -> new AnotherEditionAcceptCondition(Objects.requireNonNull(ziskejSubticket.conditionAEditionValue()));
      // The send date becomes the instant at the start of that day in the configured zone; the
      // provider is queried on each such call.
      case SEND_DATE -> new LaterSendDateAcceptCondition(DateUtils.localDateToStartOfDayInstant(Objects.requireNonNull(ziskejSubticket.conditionASendDateValue()),
              ziskejTimeZoneIdProvider.get()));
      case ONLY_HERE -> new InPlaceOnlyAcceptCondition();
      case RETURN_D -> new ShorterLoanPeriodAcceptCondition(Objects.requireNonNull(ziskejSubticket.conditionAReturnDaysValue()));
    };
  }
}
