/*
 * Contract for producing a blank agreement document for one supplier in a tender, using the
 * caller's authentication and department, and handing its bytes to a stream consumer.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.pops.Tender;

import java.util.UUID;

import lombok.NonNull;

public interface FileAgreementCreator {
	void createBlankAgreementFile(@NonNull Tender tender, @NonNull UUID supplierCompanyAuthorityId, @NonNull FileStreamConsumer streamConsumer, @NonNull UserAuthentication currentAuth, @NonNull Department ctx);
}
