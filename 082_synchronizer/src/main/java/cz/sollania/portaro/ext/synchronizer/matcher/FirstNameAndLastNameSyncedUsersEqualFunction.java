/*
 * Treats an external user and a stored person as the same when both first and last names match
 * exactly, using caller-supplied getters for the external side.
 */
package cz.sollania.portaro.ext.synchronizer.matcher;

import cz.sollania.portaro.user.Person;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FirstNameAndLastNameSyncedUsersEqualFunction<CTX, EXT> implements SyncedUsersEqualFunction<CTX, EXT> {
	@NonNull private final Function<EXT, @NonNull String> getFirstName;
	@NonNull private final Function<EXT, @NonNull String> getLastName;
	
	@Override
	public boolean areEqual(@NonNull EXT externalUser, @NonNull Person databasedUser, @NonNull CTX ctx) {
		// Case-sensitive; the last name is compared only when the first names match.
		return getFirstName.apply(externalUser).equals(databasedUser.getFirstName()) && getLastName.apply(externalUser).equals(databasedUser.getLastName());
	}

}
