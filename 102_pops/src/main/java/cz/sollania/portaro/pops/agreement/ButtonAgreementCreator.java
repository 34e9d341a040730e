/*
 * Creates a button agreement from a creation command and persists it. The command's fields become
 * a new ButtonAgreement, which is wrapped with the caller's authentication and department into a
 * save command. The saver then runs inside the read-write transaction template.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.id.UuidGenerator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class ButtonAgreementCreator implements AgreementCreator {

	@NonNull
	private final Saver<AgreementSaveCommand, Agreement> agreementSaver;
	@NonNull
	private final TransactionTemplate readwriteTransactiontemplate;

	@Override
	public Agreement create(@NonNull AgreementCreationCommand agreementCreationCommand) {
		// The id is always generated here and never taken from the command; the supplier id
		// arrives as a string and is parsed to a UUID.
		var saveCommand = new AgreementSaveCommand(
				new ButtonAgreement(
						UuidGenerator.forIdentifierWithoutDashes(),
						agreementCreationCommand.tenderId(),
						StringToUuidConverter.fromString(agreementCreationCommand.supplierRecordId()),
						agreementCreationCommand.createDate(),
						agreementCreationCommand.confirmDate(),
						agreementCreationCommand.deleteDate()
				),
				agreementCreationCommand.currentAuth(),
				agreementCreationCommand.ctx()
		);

		// TransactionTemplate returns the callback's result, so the caller gets the agreement the
		// saver returned; a runtime exception from the saver rolls the transaction back and
		// propagates.
		return this.readwriteTransactiontemplate.execute(status -> saveInTransaction(saveCommand));
	}

	@NonNull
	private Agreement saveInTransaction(AgreementSaveCommand saveCmd) {
		return agreementSaver.save(saveCmd);
	}
}
