/*
 * Answers the catalog and loan licence questions by first scanning registered rules and only then
 * asking the delegate. Registration takes two steps: whenAuth or whenUser wraps a predicate in a
 * Condition, and nothing is stored until one of its permit methods adds a Rule to the shared list.
 * The list is copy-on-write, so checks can iterate it while rules are being added.
 */
package cz.sollania.portaro.auth.licence;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Delegating {@link UserLicenceChecker} which grants the catalog and/or loan licence outright to
 * authentications or users matching a registered rule; all others go to the delegate.
 */
@RequiredArgsConstructor
public class ConditionallyAllowingUserLicenceChecker implements UserLicenceChecker {

    @NonNull
    private final UserLicenceChecker delegate;

    @NonNull
    private final List<Rule> rules = new CopyOnWriteArrayList<>();

    public Condition whenAuth(@NonNull Predicate<@NonNull BasicUserAuthentication> authPredicate) {
        return new Condition(authPredicate);
    }

    public Condition whenUser(@NonNull Predicate<@NonNull BasicUser> userPredicate) {
        // User rules test the active user of the authentication being checked.
        return new Condition(auth -> userPredicate.test(auth.getActiveUser()));
    }

    @Override
    public boolean hasCatalogLicence(UserAuthentication auth, Department ctx) {
        // A matching rule short-circuits the OR, so the delegate is not consulted; a rule whose
        // catalog flag is false never grants this licence, whatever its predicate says.
        return rules.stream().anyMatch(rule -> rule.catalog() && rule.authPredicate().test(auth)) || delegate.hasCatalogLicence(auth, ctx);
    }

    @Override
    public boolean hasLoanLicence(UserAuthentication auth, Department ctx) {
        return rules.stream().anyMatch(rule -> rule.loan() && rule.authPredicate().test(auth)) || delegate.hasLoanLicence(auth, ctx);
    }

    @RequiredArgsConstructor
    public class Condition {

        @NonNull
        private final Predicate<@NonNull BasicUserAuthentication> authPredicate;

        public ConditionallyAllowingUserLicenceChecker permitBoth() {
            rules.add(new Rule(authPredicate, true, true));
            return ConditionallyAllowingUserLicenceChecker.this;
        }

        public ConditionallyAllowingUserLicenceChecker permitLoanLicence() {
            rules.add(new Rule(authPredicate, false, true));
            return ConditionallyAllowingUserLicenceChecker.this;
        }
    }

    /**
     * The flags say which licence a matching predicate grants; permitLoanLicence stores catalog as
     * false and loan as true.
     */
    private record Rule(@NonNull Predicate<@NonNull BasicUserAuthentication> authPredicate, boolean catalog, boolean loan) {}
}
