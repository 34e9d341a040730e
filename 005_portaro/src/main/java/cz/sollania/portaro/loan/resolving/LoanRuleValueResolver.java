package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Hodnota urcena pravidly vypujcek pro danou kombinaci; null, pokud ji zadne pravidlo neurcuje.
 */
public interface LoanRuleValueResolver<T> {

    @Nullable T resolve(@NonNull ReaderCategory readerCategory, @NonNull LoanCategory loanCategory, @NonNull Department department);
}
