/*
 * Matches an external user to a stored person by comparing the external user's id with the
 * external id extracted from the person.
 */
package cz.sollania.portaro.ext.synchronizer.matcher;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.user.Person;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ExternalIdSyncedUsersEqualFunction<CTX, EXT_USER extends Identified<String>> implements SyncedUsersEqualFunction<CTX, EXT_USER> {

	@NonNull private final Function<Person, String> getExternalId;

	@Override
	public boolean areEqual(@NonNull EXT_USER externalUser, @NonNull Person databasedUser, @NonNull CTX ctx) {
		String externalUserId = externalUser.getId();
		String databasedUserExternalId = getExternalId.apply(databasedUser);
		// A null extracted id gives false, while a null external user id throws.
		return externalUserId.equals(databasedUserExternalId);
	}

}
