package cz.sollania.portaro.ext.synchronizer.filters;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
@Deprecated
public class ManualVsbForeignSystemUserFilter implements ForeignSystemUserFilter {

	@NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull private final VsbReaderCategoryChecker readerCategoryComparator;


	/**
	 * Filtr, který rozhoduje o tom, zda bude daný požadavek na editici uživatele aplikován nebo zda bude ignorován. V tomto případě jsou filtrovány uživatelé,
	 * kteří nemají vazbu s daným systémem a mají registraci propadlou (případně je jim následnou aktualizací uživatele propadne).
	 *
	 */
	@Override
	public Optional<UserRecordEditationCommand<PersonEditationCommand>> filter(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest) {
		// Requires a net ID on the request and an existing user with it; creations are not handled
		// separately.
		User dbUser = userSearchLoader.getOne(User.class, StaticParamsModifier.of(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, List.of(editationRequest.getNetId().get())));
		// Same final rule as the automatic filter, without expiration adjustments or excluded
		// categories.
		if ( //internal are always updated
				//External with expired date will be filtered out - so nnobody will expire
				readerCategoryComparator.isInternalReaderCategory(editationRequest) || !dbUser.isRegistrationExpired()) {
			return Optional.of(editationRequest);
		} else {
			return Optional.empty();
		}
	}

}
