/*
 * Answers whether a user may perform an action and keeps each answer in a Guava cache keyed by
 * user and action. On a cache miss, resolvePermitted calls findAllowed first for the user's own id
 * and then for the user's group ids, each call scanning the whole permission row list. Calling
 * clearCache empties the cache, so changed rows or defaults take effect on the next query.
 */
package cz.sollania.portaro.security.permission;

import com.google.common.cache.Cache;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Effective permission of a user to an action: the user's own permission row (akce_prava) wins;
 * else the rows of the user's librarian groups (a group is allowed when any of its rows allows);
 * else the action's default (def_akce.def_povol). An unknown action is not permitted. Results are
 * cached per user and action.
 */
@RequiredArgsConstructor
public class ActionPermissionAccessorDelegating implements ActionPermissionAccessor, CacheCleaner {

    @NonNull private final Codebook<DefaultPermissionEntity, Integer> defaultPermissionLoader;
    @NonNull private final AllValuesProvider<UserPermissionEntity> userPermissionLoader;
    @NonNull private final UserByBasicUserLoader userLoader;
    /**
     * Keys take the form userId:actionId; for example, user 12 and action 305 give the key
     * "12:305".
     */
    @NonNull private final Cache<String, ActionPermission> cache;

    @Override
    public ActionPermission getEffectivePermission(@NonNull Integer actionId, @NonNull BasicUser user) {
        try {
            // The loader runs only on a miss; later calls for the same pair return the stored
            // ActionPermission until clearCache runs.
            return cache.get(user.getId() + ":" + actionId, () -> new ActionPermission(actionId, resolvePermitted(actionId, user)));
        } catch (ExecutionException e) {
            // A checked failure of the loader arrives wrapped, and its cause is rethrown unchecked
            // with the user and the action named in the message.
            throw new IllegalStateException("Cannot resolve permission of user %s to action %s".formatted(user, actionId), e.getCause());
        }
    }

    private boolean resolvePermitted(@NonNull Integer actionId, @NonNull BasicUser user) {
        // A user that is not evided skips both row lookups and gets only the action's default.
        if (user.isEvided()) {
            Optional<Boolean> own = findAllowed(Set.of(user.getId()), actionId);
            if (own.isPresent()) {
                return own.get();
            }
            // Only active editor accounts that have a group count, and their group ids are matched
            // against the same user id column of the rows as the user's own id.
            Set<Integer> groupIds = userLoader.getUser(user).getEditorAccounts().stream()
                    .filter(EditorAccount::isActive)
                    .map(EditorAccount::getGroup)
                    .filter(Objects::nonNull)
                    .map(group -> group.getId())
                    .collect(Collectors.toSet());
            Optional<Boolean> byGroups = findAllowed(groupIds, actionId);
            if (byGroups.isPresent()) {
                return byGroups.get();
            }
        }
        // When neither own nor group rows exist, the action's default decides, and an action
        // without a default row is refused.
        return defaultPermissionLoader.findById(actionId)
                .map(DefaultPermissionEntity::getDefaultAllowed)
                .orElse(false);
    }

    private Optional<Boolean> findAllowed(@NonNull Set<Integer> userIds, @NonNull Integer actionId) {
        // An empty id set matches no row and yields empty, so the next level decides.
        List<UserPermissionEntity> rows = userPermissionLoader.getAll().stream()
                .filter(row -> actionId.equals(row.getActionId()) && userIds.contains(row.getUserId()))
                .toList();
        if (rows.isEmpty()) {
            return Optional.empty();
        }
        // With rows present, one allowing row is enough; for example, rows false and true give
        // true, while all false gives false.
        return Optional.of(rows.stream().anyMatch(UserPermissionEntity::getAllowed));
    }

    @Override
    public void clearCache() {
        cache.invalidateAll();
    }
}
