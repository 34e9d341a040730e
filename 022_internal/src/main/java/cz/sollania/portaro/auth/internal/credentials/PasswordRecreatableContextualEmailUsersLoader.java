/*
 * Wraps an email-based user search for password recreation. Each user found for the email is
 * followed in the result by the users it can represent that have no email of their own but do have
 * a password hash. Through this, those represented users can reach password recreation via the
 * representative's email.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PasswordRecreatableContextualEmailUsersLoader implements ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> {

    @NonNull
    private final ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> searchingContextualEmailUsersLoader;
    @NonNull
    private final RepresentableUserLoader representableUserLoader;
    @NonNull
    private final UserByBasicUserLoader userLoader;

    @Override
    public List<BasicUser> getOn(String email, Consumer<MapBackedParams> customParams, Department ctx) {
        List<BasicUser> users = searchingContextualEmailUsersLoader.getOn(email, customParams, ctx);

        List<BasicUser> result = new ArrayList<>();
        // Order is kept: each found user comes first, then its represented users. Nothing is
        // deduplicated, so a user represented by two found users appears twice.
        for (BasicUser user : users) {
            result.add(user);
            result.addAll(getPasswordRecreatableRepresentedUsers(user));
        }

        return result;
    }

    @NonNull
    private Set<BasicUser> getPasswordRecreatableRepresentedUsers(BasicUser bu) {
        // The set is unordered, so represented users of one representative come in no fixed order.
        return representableUserLoader.getAllRepresentableUsers(bu)
                .stream()
                .filter(basicUser -> {
                    User user = userLoader.getUser(basicUser);
                    // Any user with at least one email is left out.
                    if (!user.getEmails().isEmpty()) {
                        return false;
                    }
                    // A user with no password hash is left out as well.
                    return user.getPasswordHash() != null;
                })
                .collect(Collectors.toUnmodifiableSet());
    }
}
