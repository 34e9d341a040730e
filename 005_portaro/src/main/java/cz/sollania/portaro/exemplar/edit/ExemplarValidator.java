/*
 * Answers whether an exemplar's property value is already used by another exemplar. It runs an
 * exemplar search for the trimmed value and filters the hits, and validate wraps that answer into
 * a Validity with a message code per property. Both department settings are read on the request
 * department ctx, while the building-scope subtree starts at the exemplar's own department when it
 * has one.
 */
package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Uniqueness of an exemplar's access number, signature and bar code among the other exemplars. Access
 * numbers are unique within the department subtree when building-scope uniqueness is enabled, else
 * everywhere; with title signatures enabled a signature may repeat within the exemplar's record.
 */
@RequiredArgsConstructor
public class ExemplarValidator {

    /**
     * Property names that isUnique accepts; each also forms the message code, e.g. accessNumber
     * gives exemplar.accessNumber.NotUnique.
     */
    public static final String ACCESS_NUMBER = "accessNumber";
    public static final String SIGNATURE = "signature";
    public static final String BAR_CODE = "barCode";

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull private final ContextualProvider<Department, Boolean> buildingScopeAccessNumbersUniquenessEnabledProvider;
    @NonNull private final ContextualProvider<Department, Boolean> titleSignaturesEnabledProvider;
    @NonNull private final DepartmentAccessor departmentAccessor;

    public Validity validate(@NonNull Exemplar exemplar, @NonNull String property, @Nullable String value, @NonNull Department ctx) {
        // A null or blank value is valid without any search, so optional fields can stay empty.
        if (value == null || value.isBlank()) {
            return Validity.ofEmptyAsValid(property);
        }
        boolean unique = isUnique(exemplar, property, value, ctx);
        return new Validity(property, Validity.TYPE_UNIQUENESS, unique,
                unique ? Texts.ofEmpty() : Texts.ofMessageCoded("exemplar.%s.NotUnique".formatted(property)));
    }

    public boolean isUnique(@NonNull Exemplar exemplar, @NonNull String property, @Nullable String value, @NonNull Department ctx) {
        if (value == null || value.isBlank()) {
            return true;
        }
        // Trimmed because BarCodeTrimmingExemplarSaverProxy stores trimmed values and the search
        // matches exactly; " A12 " is searched as "A12".
        String trimmed = value.strip();
        boolean buildingScope = ACCESS_NUMBER.equals(property) && Boolean.TRUE.equals(buildingScopeAccessNumbersUniquenessEnabledProvider.getOn(ctx));
        Department department = exemplar.getDepartment() != null ? exemplar.getDepartment() : ctx;
        // The switch runs only when the consumer is applied during the search, so an unknown
        // property throws IllegalArgumentException from inside getContent.
        Consumer<MapBackedParams> params = p -> {
            switch (property) {
                case ACCESS_NUMBER -> p.set(ExemplarConstants.SearchParams.ACCESS_NUMBER, trimmed);
                case SIGNATURE -> p.set(ExemplarConstants.SearchParams.SIGNATURE, trimmed);
                case BAR_CODE -> p.set(ExemplarConstants.SearchParams.BAR_CODE, trimmed);
                default -> throw new IllegalArgumentException("Uniqueness of exemplar property '%s' is not checkable".formatted(property));
            }
            if (buildingScope) {
                p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(department, HierarchyLoadScope.SUBTREE));
            }
        };
        // All hits are loaded with no paging limit. Without building scope, the search has no
        // department restriction.
        List<Exemplar> found = exemplarSearchLoader.getContent(RangePaging.forAll(), params);
        boolean titleSignatures = SIGNATURE.equals(property) && Boolean.TRUE.equals(titleSignaturesEnabledProvider.getOn(ctx));
        // The exemplar itself is skipped when it has an id, so a new exemplar is compared against
        // all hits. With title signatures, only hits from another record count. Example: saving
        // exemplar 5 of record R finds 5 and 7 of R, which is unique; a hit 9 of record S is not.
        return found.stream()
                .filter(other -> exemplar.getId() == null || !exemplar.getId().equals(other.getId()))
                .noneMatch(other -> !titleSignatures || !other.getRecordId().equals(exemplar.getRecordId()));
    }
}
