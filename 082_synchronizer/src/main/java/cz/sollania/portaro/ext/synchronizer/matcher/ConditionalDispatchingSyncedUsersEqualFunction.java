/*
 * Chooses between two user-equality checks on each call. A context-dependent boolean provider is
 * read every time: the first delegate answers when it yields true, and the second answers
 * otherwise.
 */
package cz.sollania.portaro.ext.synchronizer.matcher;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.user.Person;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ConditionalDispatchingSyncedUsersEqualFunction<CTX, EXT> implements SyncedUsersEqualFunction<CTX, EXT> {
	
	@NonNull private final ContextualProvider<CTX, @NonNull Boolean> firstDelegateEnabledProvider;
	@NonNull private final SyncedUsersEqualFunction<CTX, EXT> firstDelegate;
	@NonNull private final SyncedUsersEqualFunction<CTX, EXT> secondDelegate;

	
	
	/**
	 * Builds a dispatcher whose fallback always reports no match. When the provider yields false,
	 * no external user equals the stored person.
	 */
	public static <CTX, EXT> ConditionalDispatchingSyncedUsersEqualFunction<CTX, EXT> ofFirstOnly(@NonNull ContextualProvider<CTX, @NonNull Boolean> firstDelegateEnabledProvider, @NonNull SyncedUsersEqualFunction<CTX, EXT> firstDelegate) {
		return new ConditionalDispatchingSyncedUsersEqualFunction<>(firstDelegateEnabledProvider, firstDelegate, (externalUser, databasedUser, ctx) -> false);
	}


	@Override
	public boolean areEqual(@NonNull EXT externalUser, @NonNull Person databasedUser, @NonNull CTX ctx) {
		// Because the provider is queried per call, the chosen delegate can change with the
		// context.
		if (firstDelegateEnabledProvider.getOn(ctx)) {
			return firstDelegate.areEqual(externalUser, databasedUser, ctx);
		} else {
			return secondDelegate.areEqual(externalUser, databasedUser, ctx);
		}
	}

}
