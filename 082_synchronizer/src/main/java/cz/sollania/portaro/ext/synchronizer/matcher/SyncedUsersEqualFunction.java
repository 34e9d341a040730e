/*
 * Lambda-friendly check of whether an external user corresponds to a stored person.
 */
package cz.sollania.portaro.ext.synchronizer.matcher;

import cz.sollania.portaro.user.Person;

import lombok.NonNull;

@FunctionalInterface
public interface SyncedUsersEqualFunction<CTX, EXT>  {
	boolean areEqual(@NonNull EXT externalUser, @NonNull Person databasedUser, @NonNull CTX ctx);
}
