package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Finds the person by e-mail whose last name equals the second string, ignoring case.
 */
@RequiredArgsConstructor
public class EmailAndLastNameStringPairUserProvider implements StringPairUserProvider<Department> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    /**
     * Gives an empty result for a first string that is not an e-mail address.
     */
    public StringPairUserProvider<Department> returnEmptyIfEmailInvalid() {
        return (ctx, email, lastName) -> StringUtil.isValidEmailAddress(email) ? get(ctx, email, lastName) : Optional.empty();
    }

    @Override
    public Optional<? extends User> get(Department ctx, String email, String lastName) {
        if (email == null || email.isEmpty() || lastName == null || lastName.isEmpty()) {
            return Optional.empty();
        }
        // an e-mail may be shared (e.g. by a family), so the last name picks the person among all users having it
        List<User> matching = userSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(email))).stream()
                .filter(user -> user instanceof Person person && lastName.equalsIgnoreCase(person.getLastName()))
                .toList();
        return DataUtils.requireMaxOne(matching, Person.class, email);
    }
}
