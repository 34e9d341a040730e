/*
 * Combines several equality checks. Two users count as equal when any check matches, and the best
 * match is the external candidate satisfying the most checks.
 */
package cz.sollania.portaro.ext.synchronizer.matcher;

import cz.sollania.portaro.user.Person;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class MatchSyncedUsersComparatorFunction<CTX, EXT> implements SyncedUsersComparatorFunction<CTX, EXT> {

	@NonNull private final List<SyncedUsersEqualFunction<CTX, EXT>> delegates;

	@Override
	public boolean areEqual(@NonNull EXT externalUser, @NonNull Person databasedUser, @NonNull CTX ctx) {
		return delegates.stream().anyMatch(syncedUsersEqualFunction -> syncedUsersEqualFunction.areEqual(externalUser, databasedUser, ctx));
	}

	@Override
	public Optional<EXT> getBestMatch(@NonNull List<EXT> externalUsers, @NonNull Person databasedUser, @NonNull CTX ctx) {
		// An empty list gives empty. Among candidates with equal counts the earliest wins, and a
		// candidate matching zero checks can still be returned when no candidate scores higher.
		return externalUsers.stream().max(Comparator.comparingLong(externalUser -> getMatchCount(databasedUser, ctx, externalUser)));
	}

	private long getMatchCount(Person databasedUser, CTX ctx, EXT externalUser) {
		return delegates.stream()
				.filter(syncedUsersEqualFunction -> syncedUsersEqualFunction.areEqual(externalUser, databasedUser, ctx))
				.count();
	}
}
