package cz.sollania.portaro.ext.synchronizer.filters;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class AutomaticVsbForeignSystemUserFilter implements ForeignSystemUserFilter {

	@NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull private final VsbReaderCategoryChecker readerCategoryComparator;


	/**
	 * Filtr, který rozhoduje o tom, zda bude daný požadavek na editici uživatele aplikován nebo zda bude ignorován. V tomto případě jsou filtrovány uživatelé,
	 * kteří nemají vazbu s daným systémem a mají registraci propadlou (případně je jim následnou aktualizací uživatele propadne).
	 * Dále je zde obsaženo automatické přenastavení platnosti zveřejnění uživatele.
	 *
	 */
	@Override
	public Optional<UserRecordEditationCommand<PersonEditationCommand>> filter(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest) {
		// Creations are always dropped; this filter only ever passes updates of users already in
		// the database.
		if (editationRequest.userEditationCommand().getId() == null) {
			return Optional.empty();
		} else {
			// The request must carry a net ID, and a matching user is expected to exist; the
			// lookup ignores case.
			User dbUser = userSearchLoader.getOne(User.class, StaticParamsModifier.of(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, List.of(editationRequest.userEditationCommand().getNetId().get())));
			// Only the first reader account's category is compared; the user must have at least
			// one reader account.
			String dbUserReaderCategoryId = dbUser.getReaderAccounts().stream().findFirst().get().getReaderCategory().getId();
			if (editationRequest.userEditationCommand().getReaderAccounts() != null && editationRequest.userEditationCommand().getReaderAccounts().isPresent()) {
				editationRequest.userEditationCommand().getReaderAccounts().get().forEach(readerAccountEditationRequest -> {
					// A reader account may come without an expiration date (the loader leaves the
					// stored one as it is), then the rule of the expired date below does not apply.
					LocalDate expirationDate = Optional.ofNullable(readerAccountEditationRequest.getRegistrationExpirationDate()).flatMap(date -> date).orElse(null);

					//pokud existuje kategorie je uveden, ber tu, jinak se chovej, jako by ses o ni nedozvedel (tj. nejspis v synchronizacni data neni uvedena)
					if (readerAccountEditationRequest.getReaderCategory() != null && readerAccountEditationRequest.getReaderCategory().isPresent()) {
						String readerCategoryCode = readerAccountEditationRequest.getReaderCategory().get().getId();

						/******************************************************************
						 *** aktualni i pozadovana kategorie jsou interni a registrace propadla pred vice nez rokem
						 */
						if (readerCategoryComparator.isInternalReaderCategoryId(dbUserReaderCategoryId)
								&& readerCategoryComparator.isInternalReaderCategoryId(readerCategoryCode)
								&& expirationDate != null && LocalDate.now().isAfter(expirationDate.plusYears(1))) {
							// Internal to internal with the registration expired more than a year
							// ago clears the requested date, e.g. expiry 2020-03-01 is cleared
							// from 2021-03-02 on.
							readerAccountEditationRequest.setRegistrationExpirationDate(null);
						}

						/******************************************************************
						 *** aktualni interni stav je shodny s externim a e-vsb datum zverejneni propadlo, zrus ho
						 */
						if (!readerCategoryComparator.isInternalReaderCategoryId(dbUserReaderCategoryId)
								&& dbUserReaderCategoryId.equals(readerCategoryCode)
								&& ReaderRole.isRegistrationExpired(dbUser)) {
							// The category is external, unchanged, and already expired in the
							// database, so the requested date is dropped.
							readerAccountEditationRequest.setRegistrationExpirationDate(null);
						}

						/******************************************************************
						 *** aktualni interni stav je nastaveny na externi a externi pozadavek je jinej, aniz by propadla platnost
						 */
						if (readerCategoryComparator.isInternalReaderCategoryId(dbUserReaderCategoryId)
								&& !dbUserReaderCategoryId.equals(readerCategoryCode)
								&& ! ReaderRole.isRegistrationExpired(dbUser)) {
							// Internal in the database but a different category requested while
							// still valid: expire today and keep the stored category.
							readerAccountEditationRequest.setRegistrationExpirationDate(Optional.of(LocalDate.now()));
							readerAccountEditationRequest.setReaderCategory(null);
						}
					}

				});

			}

			/******************************************************************
			 *** vyloucene kategorie se nesynchronizuji
			 */
			boolean isExcludedUsers = readerCategoryComparator.isExcludedReaderCategory(editationRequest);
			// Excluded categories win over every other rule, including internal ones.
			if (isExcludedUsers) {
				return Optional.empty();
			} else if ( //internal are always updated
					//External with expired date will be filtered out - so nnobody will expire
					readerCategoryComparator.isInternalReaderCategory(editationRequest) || !ReaderRole.isRegistrationExpired(dbUser)) {
				// Internal requests always pass; external ones pass only while the stored
				// registration is still valid.
				return Optional.of(editationRequest);
			}

			/******************************************************************
			 *** external mimo interni kategorii na ktere je nastaveny
			 */
			else {
				// External request for a user whose stored registration has expired.
				return Optional.empty();
			}
		}
	}

}
