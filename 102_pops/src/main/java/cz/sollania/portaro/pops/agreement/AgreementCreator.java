/*
 * Creates and returns an Agreement from a creation command.
 */
package cz.sollania.portaro.pops.agreement;

import lombok.NonNull;

public interface AgreementCreator {

    Agreement create(@NonNull AgreementCreationCommand command);

}
