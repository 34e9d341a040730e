package cz.sollania.portaro.user;

import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import lombok.NonNull;

/**
 * Tells whether a user is external (signs in by an outside identity provider, so needs no own
 * credentials) in a department. The user is external when any registered resolver says so;
 * login modules register their resolvers at start.
 */
public class CompositeExternalUserResolver implements BiPredicate<User, Department> {

    private final List<BiPredicate<User, Department>> resolvers = new CopyOnWriteArrayList<>();

    public void add(@NonNull BiPredicate<User, Department> resolver) {
        resolvers.add(resolver);
    }

    @Override
    public boolean test(@NonNull User user, @NonNull Department department) {
        return resolvers.stream().anyMatch(resolver -> resolver.test(user, department));
    }
}
