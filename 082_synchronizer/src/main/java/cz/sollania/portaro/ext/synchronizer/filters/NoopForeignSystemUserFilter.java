package cz.sollania.portaro.ext.synchronizer.filters;

import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.Optional;

import lombok.NonNull;

public class NoopForeignSystemUserFilter implements ForeignSystemUserFilter {

	/**
	 * Filtr, který rozhoduje o tom, zda bude daný požadavek na editici uživatele aplikován nebo zda bude ignorován.
	 * Používá se v případě, kdy vše zpracováváme a nemusíme filtrovat.
	 *
	 */
	@Override
	public Optional<UserRecordEditationCommand<PersonEditationCommand>> filter(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest) {
		// Always passes the request through unchanged.
		return Optional.of(editationRequest);
	}

}
