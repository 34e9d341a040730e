/*
 * Keeps two concurrent maps that add fills together: one from action id to action, one from action
 * to resolver. get and getActionById throw IllegalStateException for anything never added, and
 * getLazy postpones the lookup to each check.
 */
package cz.sollania.portaro.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

/**
 * Registr pravidel (resolveru) k akcim. Moduly sva pravidla registruji pri startu.
 */
public class PermissionRegistry {

    private final Map<String, Action<?>> actions = new ConcurrentHashMap<>();
    private final Map<Action<?>, PermissionResolver<?>> resolvers = new ConcurrentHashMap<>();

    /**
     * Zaregistruje (nahradi) pravidlo akce.
     */
    public <SUBJECT> void add(@NonNull Action<SUBJECT> action, @NonNull PermissionResolver<? super SUBJECT> resolver) {
        actions.put(action.getId(), action);
        resolvers.put(action, resolver);
    }

    /**
     * @throws IllegalStateException pokud akce nema pravidlo
     */
    @SuppressWarnings("unchecked")
    public <SUBJECT> PermissionResolver<SUBJECT> get(@NonNull Action<SUBJECT> action) {
        PermissionResolver<? super SUBJECT> resolver = (PermissionResolver<? super SUBJECT>) resolvers.get(action);
        if (resolver == null) {
            throw new IllegalStateException("There is no permission resolver for action %s".formatted(action));
        }
        // The method reference re-types a resolver stored for a supertype as a resolver of exactly
        // SUBJECT.
        return resolver::can;
    }

    /**
     * Pravidlo akce hledane az pri pouziti, takze muze byt zaregistrovano i pozdeji.
     */
    public <SUBJECT> PermissionResolver<SUBJECT> getLazy(@NonNull Action<SUBJECT> action) {
        // Looks up on every call, so a rule added or replaced later is used. A missing rule throws
        // only at check time.
        return (auth, ctx, subject) -> get(action).can(auth, ctx, subject);
    }

    @SuppressWarnings("unchecked")
    public <SUBJECT> Action<SUBJECT> getActionById(@NonNull String actionId) {
        Action<?> action = actions.get(actionId);
        if (action == null) {
            throw new IllegalStateException("There is no registered action %s".formatted(actionId));
        }
        // Unchecked cast: the caller's SUBJECT is not verified against the registered action.
        return (Action<SUBJECT>) action;
    }
}
