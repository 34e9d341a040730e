/*
 * Checks reader category codes against fixed internal and excluded lists. The two request-based
 * checks scan every reader account in an edit command and answer true as soon as any one account
 * carries a listed category. The id-based check tests a single code directly.
 */
package cz.sollania.portaro.ext.synchronizer.filters;

import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class VsbReaderCategoryChecker {

	/**
	 * Internal category codes. Matching is exact and case-sensitive, so a lowercase code counts as
	 * not internal.
	 */
	private static final List<String> internalReaderCategories = List.of("IST", "IZA", "IDO", "ISTA", "IDU");
	private static final List<String> excludedReaderCategories = List.of("IZV");
	
	
	public boolean isInternalReaderCategory(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest) {
		return isReaderCategoryInReaderCategoryList(editationRequest, internalReaderCategories);
	}
	
	public boolean isExcludedReaderCategory(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest) {
		//controls if user has explicitly some of the excluded categories
		return isReaderCategoryInReaderCategoryList(editationRequest, excludedReaderCategories);
	}
	
	public boolean isInternalReaderCategoryId(@NonNull String readerCategoryId) {
		return isReaderCategoryIdInList(readerCategoryId, internalReaderCategories);
	}

	private boolean isReaderCategoryIdInList(String readerCategoryId, List<String> list) {
		return list.stream().anyMatch(actCategory -> actCategory.equals(readerCategoryId));
	}
	
	/**
	 * An absent reader-account list gives false, and so does an account with a null or empty
	 * category. For example, accounts with categories IZV and IST make both the excluded check and
	 * the internal check true.
	 */
	private boolean isReaderCategoryInReaderCategoryList(@NonNull UserRecordEditationCommand<PersonEditationCommand> editationRequest, List<String> list) {
		if (editationRequest.userEditationCommand().getReaderAccounts() != null && editationRequest.userEditationCommand().getReaderAccounts().isPresent()) {
			return editationRequest.userEditationCommand().getReaderAccounts().get().stream().anyMatch(readerAccountEditationRequest -> {
				if (readerAccountEditationRequest.getReaderCategory() != null && readerAccountEditationRequest.getReaderCategory().isPresent()) {
					return isReaderCategoryIdInList(readerAccountEditationRequest.getReaderCategory().get().getId(), list);
				}
				return false;
			});
		}
		return false;
	}

}
