/*
 * Pairs a loan capability with the request items it covers. The capability and the item list are
 * required, while the form object and the form may each be null.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.request.LoanRequestItem;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;

public record LoanRequestOption(
        @NonNull Capability capability,
        @NonNull List<LoanRequestItem> requestItems,
        @Nullable Object formObject, @Nullable Form form
) {}
