package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.Comparator;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Pravidlo vypujcek: pro kombinaci kategorie ctenare, vypujcni kategorie a pujcovny urcuje hodnotu.
 * Nevyplnene kriterium odpovida cemukoli.
 *
 * @param order       poradi (priorita) pravidla, nizsi drive
 * @param matchAlways pravidlo plati vzdy, bez ohledu na kriteria
 */
public record LoanRule<V>(
        @NonNull Integer id,
        @NonNull Integer order,
        boolean matchAlways,
        @Nullable ReaderCategory readerCategory,
        @Nullable LoanCategory loanCategory,
        @Nullable Integer departmentId,
        @NonNull V value
) implements Identified<Integer> {

    public static <V> Comparator<LoanRule<V>> priorityComparator() {
        return Comparator.comparing(LoanRule::order);
    }

    @Override
    public Integer getId() {
        return id;
    }

    public boolean matches(@NonNull ReaderCategory readerCategory, @NonNull LoanCategory loanCategory, @NonNull Department department) {
        if (matchAlways) {
            return true;
        }
        return (this.readerCategory == null || this.readerCategory.getId().equals(readerCategory.getId()))
                && (this.loanCategory == null || this.loanCategory.getId().equals(loanCategory.getId()))
                && (departmentId == null || departmentId.equals(department.getId()));
    }
}
