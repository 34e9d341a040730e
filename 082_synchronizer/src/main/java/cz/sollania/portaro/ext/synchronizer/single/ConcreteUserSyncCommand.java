/*
 * Immutable value naming one user to sync and its activation choices.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import lombok.NonNull;
import lombok.Value;

@Value
public class ConcreteUserSyncCommand {

    @NonNull String identifier;
    boolean tryToActivateNew;
    boolean tryToActivateExisting;

}
