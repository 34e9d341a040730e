/*
 * Looks up the UserCatLoanCatSetting for a pair of reader category and loan category;
 * ReaderCatLoanCatSettingLoaderAppserver implements it.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import lombok.NonNull;

public interface ReaderCatLoanCatSettingLoader {

    @NonNull UserCatLoanCatSetting getByUserCatAndLoanCat(@NonNull ReaderCategory readerCategory, @NonNull LoanCategory loanCategory);
}
