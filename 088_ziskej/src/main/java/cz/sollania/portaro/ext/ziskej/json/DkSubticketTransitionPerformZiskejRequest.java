/*
 * Request body a donor library sends to move a subticket through a transition, written by Jackson
 * with snake_case keys. The static factories fill in the transition id. For conditional acceptance
 * they also set one condition reason together with its matching value field, and leave every other
 * field null.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;

import java.time.LocalDate;

import lombok.NonNull;

/**
 * The factories only ever set the cond_a_* field that matches condReason; no factory here sets
 * refuseReason or transitionMessage, so those must be passed to the canonical constructor.
 */
public record DkSubticketTransitionPerformZiskejRequest(
        @NonNull
        @JsonProperty("transition_id")
        DkSubticketTransitionIdZiskejRequest transitionId,

        @Nullable
        @JsonProperty("cond_reason")
        ConditionReasonZiskejRequestResponse condReason,

        @Nullable
        @JsonProperty("cond_a_fee_value")
        Integer condAFeeValue,

        @Nullable
        @JsonProperty("cond_a_edition_value")
        String condAEditionValue,

        @Nullable
        @JsonProperty("cond_a_send_date_value")
        LocalDate condASendDateValue,

        @Nullable
        @JsonProperty("cond_a_return_d_value")
        Integer condAReturnDValue,

        @Nullable
        @JsonProperty("refuse_reason")
        RefuseReasonZiskejRequestResponse refuseReason,

        @JsonProperty("transition_message")
        @NullableNotBlank
        String transitionMessage
) {
    /**
     * Builds a request that carries only the transition id, with all seven optional fields null.
     */
    public static @NonNull DkSubticketTransitionPerformZiskejRequest createSimple(DkSubticketTransitionIdZiskejRequest transitionId)
    {
        return new DkSubticketTransitionPerformZiskejRequest(transitionId, null, null, null, null, null, null, null);
    }

    public static @NonNull DkSubticketTransitionPerformZiskejRequest createConditionallyAcceptFee(@NonNull Integer feeValue)
    {
        // Example: createConditionallyAcceptFee(50) gives transition CONDITIONALLY_ACCEPT, reason
        // FEE and cond_a_fee_value 50, with everything else null.
        return new DkSubticketTransitionPerformZiskejRequest(DkSubticketTransitionIdZiskejRequest.CONDITIONALLY_ACCEPT, ConditionReasonZiskejRequestResponse.FEE, feeValue, null, null, null, null, null);
    }

    public static @NonNull DkSubticketTransitionPerformZiskejRequest createConditionallyAcceptEdition(@NonNull String editionValue)
    {
        return new DkSubticketTransitionPerformZiskejRequest(DkSubticketTransitionIdZiskejRequest.CONDITIONALLY_ACCEPT, ConditionReasonZiskejRequestResponse.EDITION, null, editionValue, null, null, null, null);
    }

    public static @NonNull DkSubticketTransitionPerformZiskejRequest createConditionallyAcceptSendDate(@NonNull LocalDate sendDateValue)
    {
        return new DkSubticketTransitionPerformZiskejRequest(DkSubticketTransitionIdZiskejRequest.CONDITIONALLY_ACCEPT, ConditionReasonZiskejRequestResponse.SEND_DATE, null, null, sendDateValue, null, null, null);
    }

    /**
     * ONLY_HERE carries no value, so only the transition id and the reason are set.
     */
    public static @NonNull DkSubticketTransitionPerformZiskejRequest createConditionallyAcceptOnlyHere()
    {
        return new DkSubticketTransitionPerformZiskejRequest(DkSubticketTransitionIdZiskejRequest.CONDITIONALLY_ACCEPT, ConditionReasonZiskejRequestResponse.ONLY_HERE, null, null, null, null, null, null);
    }

    /**
     * Takes a count of loan-period days for the RETURN_D reason, not a date, and places it in
     * cond_a_return_d_value.
     */
    public static @NonNull DkSubticketTransitionPerformZiskejRequest createConditionallyAcceptReturnDate(@NonNull Integer loanPeriodDaysValue)
    {
        return new DkSubticketTransitionPerformZiskejRequest(DkSubticketTransitionIdZiskejRequest.CONDITIONALLY_ACCEPT, ConditionReasonZiskejRequestResponse.RETURN_D, null, null, null, loanPeriodDaysValue, null, null);
    }
}
