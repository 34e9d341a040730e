/*
 * Read-only view of a subticket's DK fee, acceptance dates and condition values, extending
 * IdentifiedRecord with a String id. ZiskejDkSubticket implements it through its record accessors
 * of the same names.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.ziskej.json.ConditionReasonZiskejRequestResponse;
import cz.sollania.portaro.finance.Price;

import jakarta.annotation.Nullable;

import java.time.LocalDate;

import lombok.NonNull;

public interface ZiskejSubticket extends IdentifiedRecord<String> {

    @NonNull Price feeDk();

    @Nullable LocalDate fullAcceptDate();

    @Nullable LocalDate condProviderAcceptDate();

    @Nullable ConditionReasonZiskejRequestResponse condReason();

    @Nullable Price conditionAFee();

    @Nullable LocalDate conditionASendDateValue();

    @NullableNotBlank String conditionAEditionValue();

    @Nullable Integer conditionAReturnDaysValue();

}
