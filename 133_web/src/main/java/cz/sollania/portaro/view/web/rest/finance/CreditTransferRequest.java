/*
 * Defines the form request for paying a user's debt from credit, plus two helpers that supply its
 * choices. CreditTransferSourceTypeResolver finds the credit amount types in which the owner holds
 * a positive amount, and the form editor lists these as acceptable source types.
 * CreditTransferRequestDefaulter is named on the record through @AfterRequiredValidationViolation.
 * It calls that same resolver and fills in sourceTypes when they are unset and only one type
 * qualifies. The record is immutable, so the defaulter returns a copy made with withSourceTypes.
 */
package cz.sollania.portaro.view.web.rest.finance;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Amount;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.finance.TypedAmount;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableEditor;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.payment.Collectors;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldDefaults;

/**
 * Request to pay a user's debt from their credit.
 */
@Form(id = "creditTransfer", title = "{payment.creditTransfer.title}")
@FormSubmit(path = "/api/payments/pay-debt-from-credit")
@AfterRequiredValidationViolation(bean = "creditTransferRequestDefaulter")
public record CreditTransferRequest (
        @NotNull User owner,
        @NotNull AmountType targetType,
        @With @MultipleAcceptableEditor(valuesSourceBean = "creditTransferSourceTypeResolver", visibleIfSingleValue = true)
        @FormPropertyLabel("{payment.creditTransfer.sourceTypes}")
        @NotNull List<AmountType> sourceTypes) {

    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    @AllArgsConstructor
    public static class CreditTransferRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<CreditTransferRequest> {

        @NonNull
        AuthenticatedAcceptableValuesResolver<CreditTransferRequest, AmountType> creditTransferSourceTypeResolver;

        @Override
        public CreditTransferRequest modify(CreditTransferRequest request, Department ctx, UserAuthentication currentAuth) {
            // The resolver runs before sourceTypes is checked, so the balance search happens even
            // when the user already chose types.
            List<AmountType> validCreditTypes = creditTransferSourceTypeResolver.resolveAcceptableValues(request, ctx, currentAuth);
            // Only a lone candidate is picked automatically. With two or more qualifying types, or
            // none, sourceTypes stays null for the user to choose. Example: a positive balance in
            // one type and zero in another leaves one candidate, and that type is filled in.
            if (request.sourceTypes == null && validCreditTypes.size() == 1) {
                request = request.withSourceTypes(validCreditTypes);
            }
            return request;
        }
    }

    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    @AllArgsConstructor
    public static class CreditTransferSourceTypeResolver implements AuthenticatedAcceptableValuesResolver<CreditTransferRequest, AmountType> {

        @NonNull
        AmountTypeLoader amountTypeLoader;

        @NonNull
        ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;

        @Override
        public List<AmountType> resolveAcceptableValues(CreditTransferRequest request, Department ctx, UserAuthentication currentAuth) {
            // The search is limited to creditable types, so other amount types are never offered.
            List<AmountType> creditTypes = amountTypeLoader.getAllCreditable();

            // Loads every balance of the owner in those types with no paging limit. It then
            // collects the DepartmentedTypedUserAmount results into a TypedUserAmount list through
            // Collectors.undepartmentingSummer.
            List<TypedUserAmount> bilances = typedUserBilanceSearchLoader.getContent(
                            RangePaging.forAll(),
                            StaticParamsModifier.of(
                                    PaymentConstants.SearchParams.OWNER, List.of(request.owner),
                                    PaymentConstants.SearchParams.AMOUNT_TYPE, creditTypes
                            )
                    ).stream()
                    .collect(Collectors.undepartmentingSummer());

            // Keeps only positive amounts and returns their types in encounter order. Zero or
            // negative amounts drop their type, and distinct lists a type once even if several
            // amounts share it.
            return bilances
                    .stream()
                    .filter(Amount::isPositive)
                    .map(TypedAmount::getType)
                    .distinct()
                    .toList();
        }
    }
}
