/*
 * Base for loans at external e-book providers: it holds the external record id and an optional
 * url, and provider subclasses add a name. Equality and hash depend on the concrete class and the
 * record id, not on the url, so two entries of one provider with the same id but different urls
 * are equal.
 */
package cz.sollania.portaro.loan.availability.capability;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Výpůjčka u externího poskytovatele (e-knihy). Appserver ji hlásí v {@code externi_zdroje}.
 */
@Getter
public abstract class ExternalLoanLoanability implements Capability {

    /** Id záznamu v tabulce externích zdrojů. */
    @NonNull private final Integer externalLoanRecordId;
    @Nullable private final String url;

    protected ExternalLoanLoanability(@NonNull Integer externalLoanRecordId, @Nullable String url) {
        this.externalLoanRecordId = externalLoanRecordId;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof keeps entries of different providers unequal even
        // when they share a record id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return externalLoanRecordId.equals(((ExternalLoanLoanability) o).externalLoanRecordId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), externalLoanRecordId);
    }

    @Override
    public String toString() {
        return getName() + " of external record " + externalLoanRecordId;
    }
}
