/*
 * Deletes a user's credentials by updating the uzivatele row with the user's id, setting username
 * and pwd to null, then clearing the same fields on the given User.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.user.User;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class UserCredentialsDeleterAppserver implements UserCredentialsDeleter{

    public static final String PATH = "/smaz_cten";

    @NonNull
    private final DmlAppserverService dmlService;

    @Override
    public void deleteCredentials(User user) {
        TableWrite tableWrite = TableWrite.createUpdate("uzivatele")
                .addWhereCol("id_uziv", user.getId())
                .addCol("username", null)
                .addCol("pwd", null);
        dmlService.executeStatement(tableWrite);
        // Cleared only after the statement has run; if executeStatement throws, the in-memory user
        // keeps its credentials.
        user.setUsername(null);
        user.setPasswordHash(null);
    }
}
