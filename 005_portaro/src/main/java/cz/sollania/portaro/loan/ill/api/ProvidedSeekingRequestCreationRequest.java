package cz.sollania.portaro.loan.ill.api;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.user.User;

import java.util.Date;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Formulářový objekt žádosti o meziknihovní výpůjčku dokumentu. Z nabídky dostupnosti přichází
 * vyplněné jen položky a žadatel, ostatní vyplní žadatel ve formuláři.
 *
 * @param confirmed žadatel žádost potvrdil
 * @param requesterObtainDeadlineDate do kdy žadatel dokument nejpozději potřebuje
 * @param inPlaceOnlyAccepted žadatel přijme i výpůjčku jen prezenčně
 * @param anotherEditionAccepted žadatel přijme i jiné vydání
 * @param higherFeeAccepted žadatel přijme i vyšší poplatek
 */
public record ProvidedSeekingRequestCreationRequest(
        boolean confirmed,
        @NonNull List<LoanRequestItem> items,
        @NonNull User requester,
        @Nullable Department department,
        @Nullable Date requesterObtainDeadlineDate,
        @Nullable String note,
        @Nullable String volume,
        @Nullable String page,
        @Nullable String article,
        @Nullable Boolean inPlaceOnlyAccepted,
        @Nullable Boolean anotherEditionAccepted,
        @Nullable Boolean higherFeeAccepted
) {}
