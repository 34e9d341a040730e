package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.user.User;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Požadavek z webu na aktivní MVS dokumentů z katalogu; nevyplněné hodnoty doplní defaulter.
 */
@With
public record MvsLocalDocumentLoanRequestRequest(
        @NonNull List<LoanRequestItem> items,
        @NonNull User requester,
        @Nullable String volume,
        @Nullable String article,
        @Nullable String note,
        @Nullable Instant deadline,
        @Nullable Boolean byCopySolvable,
        @Nullable Boolean eventuallyReservable,
        @Nullable Boolean inPlaceLendable,
        @Nullable String referenceNumber
) {}
