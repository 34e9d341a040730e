/*
 * Turns a card number and last name pair into at most one user. The search uses the card number
 * together with the department family of the context department, and the last name then filters
 * the single result case-insensitively.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Finds the person by card number (within the department family of the context) whose last name
 * equals the second string, ignoring case.
 */
@RequiredArgsConstructor
public class CardNumberAndLastNameStringPairUserProvider implements StringPairUserProvider<Department> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    /**
     * Supplies the department family of the context, which bounds the search, so the same card
     * number in departments outside that family is not considered.
     */
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public Optional<? extends User> get(Department ctx, String cardNumber, String lastName) {
        // A null or empty value gives an empty result without searching, so a blank last name
        // never matches.
        if (cardNumber == null || cardNumber.isEmpty() || lastName == null || lastName.isEmpty()) {
            return Optional.empty();
        }
        // Both the card number and the family go into the static search params. The result is kept
        // only when it is a Person whose last name equals the second string, ignoring case.
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(
                        UserConstants.SearchParams.CARD_NUMBER, cardNumber,
                        CoreSearchParams.DEPARTMENT, departmentAccessor.getFamily(ctx)))
                .filter(user -> user instanceof Person person && lastName.equalsIgnoreCase(person.getLastName()));
    }
}
