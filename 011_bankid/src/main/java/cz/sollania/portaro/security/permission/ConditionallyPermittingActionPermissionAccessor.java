/*
 * Answers effective action permissions by checking registered rules before the delegate. A rule
 * pairs a user predicate with an action predicate, and when both hold, the action is granted
 * outright. whenUser returns a UserCondition, and a rule exists only after permitAllActions or
 * permitActions is called on it.
 */
package cz.sollania.portaro.security.permission;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Delegating {@link ActionPermissionAccessor} which permits actions outright to users matching a
 * registered rule (e.g. service users of an integration); other users go to the delegate.
 */
@RequiredArgsConstructor
public class ConditionallyPermittingActionPermissionAccessor implements ActionPermissionAccessor {

    @NonNull
    private final ActionPermissionAccessor delegate;

    @NonNull
    private final List<Rule> rules = new CopyOnWriteArrayList<>();

    public UserCondition whenUser(@NonNull Predicate<@NonNull BasicUser> userPredicate) {
        return new UserCondition(userPredicate);
    }

    @Override
    public ActionPermission getEffectivePermission(@NonNull Integer actionId, @NonNull BasicUser user) {
        // Rules are tried in registration order and the first match returns; the delegate is asked
        // only when no rule matches, so rules can grant but never deny.
        for (Rule rule : rules) {
            if (rule.actionPredicate().test(actionId) && rule.userPredicate().test(user)) {
                return new ActionPermission(actionId, true);
            }
        }
        return delegate.getEffectivePermission(actionId, user);
    }

    @RequiredArgsConstructor
    public class UserCondition {

        @NonNull
        private final Predicate<@NonNull BasicUser> userPredicate;

        public ConditionallyPermittingActionPermissionAccessor permitAllActions() {
            rules.add(new Rule(userPredicate, actionId -> true));
            return ConditionallyPermittingActionPermissionAccessor.this;
        }

        public ConditionallyPermittingActionPermissionAccessor permitActions(@NonNull Integer... actionIds) {
            // Set.of rejects duplicates and nulls, so permitActions(5, 5) throws
            // IllegalArgumentException and adds no rule; with no ids, the rule matches no action.
            Set<Integer> permitted = Set.of(actionIds);
            rules.add(new Rule(userPredicate, permitted::contains));
            return ConditionallyPermittingActionPermissionAccessor.this;
        }
    }

    private record Rule(@NonNull Predicate<@NonNull BasicUser> userPredicate, @NonNull Predicate<@NonNull Integer> actionPredicate) {}
}
