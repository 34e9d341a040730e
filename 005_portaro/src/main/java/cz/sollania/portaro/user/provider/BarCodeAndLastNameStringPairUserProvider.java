/*
 * Turns a bar code and last name pair into at most one user. Only the bar code drives the search;
 * the last name just filters the single result.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.department.Department;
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
 * Finds the person by bar code whose last name equals the second string, ignoring case.
 */
@RequiredArgsConstructor
public class BarCodeAndLastNameStringPairUserProvider implements StringPairUserProvider<Department> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @Override
    public Optional<? extends User> get(Department ctx, String barCode, String lastName) {
        // A null or empty value gives an empty result without any search, so a blank last name can
        // never match.
        if (barCode == null || barCode.isEmpty() || lastName == null || lastName.isEmpty()) {
            return Optional.empty();
        }
        // The filter works on the Optional. A found user that is not a Person is dropped. For
        // example, bar code "123" with "novak" matches a person whose last name is "Novak", but
        // not one named "Novotny".
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.BAR_CODE, barCode))
                .filter(user -> user instanceof Person person && lastName.equalsIgnoreCase(person.getLastName()));
    }
}
