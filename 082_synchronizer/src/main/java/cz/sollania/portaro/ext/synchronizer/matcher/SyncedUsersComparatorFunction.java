/*
 * Contract for deciding whether an external user matches a stored person, and for picking the
 * best-matching external user from a list, possibly none.
 */
package cz.sollania.portaro.ext.synchronizer.matcher;

import cz.sollania.portaro.user.Person;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public interface SyncedUsersComparatorFunction<CTX, EXT> {
	boolean areEqual(@NonNull EXT externalUser, @NonNull Person databasedUser, @NonNull CTX ctx);
	Optional<EXT> getBestMatch(@NonNull List<EXT> externalUsers, @NonNull Person databasedUser, @NonNull CTX ctx);
}
