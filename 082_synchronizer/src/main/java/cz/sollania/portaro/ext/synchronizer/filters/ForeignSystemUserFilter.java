package cz.sollania.portaro.ext.synchronizer.filters;

import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.Optional;

import lombok.NonNull;

/**
 * Returning empty means the edit request is skipped; a returned request may differ from the one
 * passed in.
 */
public interface ForeignSystemUserFilter {

	
	/**
	 * Filtr, který rozhoduje o tom, zda bude daný požadavek na editici uživatele aplikován nebo zda bude ignorován.
	 */
	Optional<UserRecordEditationCommand<PersonEditationCommand>> filter(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest);
	
}
