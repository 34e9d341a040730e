/*
 * Ranks the enabled fonds by how well each fits a record's fields. The fields are checked once for
 * a title, an ISBN and an ISSN. Each fond then gets six part scores, one per helper method, and
 * they are combined in a CompositeSuitability with weights that add up to 1. The public method
 * sorts these results.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentIsbn;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentIssn;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentTitle;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.edit.RecordValidator;
import cz.sollania.portaro.suitability.CompositeSuitability;
import cz.sollania.portaro.suitability.StaticWeightedValue;
import cz.sollania.portaro.suitability.Suitability;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BestSuitableFondResolver {

    @NonNull
    private final AllValuesProvider<Fond> enabledFondsProvider;
    @NonNull
    private final Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;
    @NonNull
    private final Provider<@NonNull Fond> defaultPeriodicalDocumentFondProvider;
    @NonNull
    private final Provider<@NonNull Fond> defaultAuthorityFondProvider;
    @NonNull
    private final RecordValidator recordValidator;

    /**
     * Scores are built unordered in a set, and ordering happens only here, using
     * Suitability.COMPARATOR in reverse.
     */
    public List<Suitability<Fond>> resolveBestSuitableFondsByRecordDetail(FieldContainer detail) {
        Collection<Suitability<Fond>> suitabilities = getSuitabilities(detail);
        return suitabilities.stream()
                .sorted(Suitability.COMPARATOR.reversed())
                .toList();
    }

    @NonNull
    private Collection<Suitability<Fond>> getSuitabilities(FieldContainer detail) {

        // Each presence check needs both the top field type and its named subfield, so a title
        // field with no name subfield counts as absent.
        boolean hasDocumentName = detail.getFirstField(By.typeId(DocumentTitle.TYPE_ID), By.typeId(DocumentTitle.Name.TYPE_ID)).isPresent();
        boolean hasIsbn = detail.getFirstField(By.typeId(DocumentIsbn.TYPE_ID), By.typeId(DocumentIsbn.Value.TYPE_ID)).isPresent();
        boolean hasIssn = detail.getFirstField(By.typeId(DocumentIssn.TYPE_ID), By.typeId(DocumentIssn.Value.TYPE_ID)).isPresent();

        Collection<Suitability<Fond>> suitabilities = enabledFondsProvider.getAll().stream()
                .<Suitability<Fond>>map(fond -> {
                    double kindSuitability = getKindSuitability(fond, hasDocumentName, hasIsbn, hasIssn);
                    double defaultFondSuitability = getDefaultFondSuitability(fond);
                    double fondRecordableSuitability = getFondRecordableSuitability(fond);
                    double fondOrderSuitability = getFondOrderSuitability(fond);
                    double perioTypeSuitability = getPerioTypeSuitability(fond, hasIsbn, hasIssn);
                    double entryElementSuitability = getEntryElementSuitability(fond, detail);

                    // Recordability weighs most, at 0.3. The default and order scores, at 0.05
                    // each, mainly separate fonds that tie on the heavier parts.
                    return CompositeSuitability.of(fond,
                            new StaticWeightedValue(fondRecordableSuitability, 0.3, "fond recordable"),
                            new StaticWeightedValue(entryElementSuitability, 0.2, "entry element presence"),
                            new StaticWeightedValue(kindSuitability, 0.2, "kind by specific fields presence"),
                            new StaticWeightedValue(perioTypeSuitability, 0.2, "perio/non-perio"),
                            new StaticWeightedValue(defaultFondSuitability, 0.05, "default fond"),
                            new StaticWeightedValue(fondOrderSuitability, 0.05, "fond order"));
                })
                .collect(Collectors.toUnmodifiableSet());
        return suitabilities;
    }

    /**
     * Scores start at a neutral 0.5. A document fond with a title and an ISBN scores
     * 0.5+0.25+0.25=1. An authority fond drops to 0 if either a title or an ISBN/ISSN is present.
     * Other fonds stay at 0.5.
     */
    private double getKindSuitability(Fond fond, boolean hasDocumentName, boolean hasIsbn, boolean hasIssn) {
        double kindSuitability = 0.5;
        if (fond.isOfDocument()) {
            if (hasDocumentName) {
                kindSuitability = kindSuitability + 0.25;
            }
            if (hasIsbn || hasIssn) {
                kindSuitability = kindSuitability + 0.25;
            }
        }
        if (fond.isOfAuthority()) {
            if (hasDocumentName) {
                kindSuitability = 0;
            }
            if (hasIsbn || hasIssn) {
                kindSuitability = 0;
            }
        }
        return kindSuitability;
    }

    /**
     * Scores 1 only when the fond equals the configured default for its own kind. An authority
     * fond is compared with the authority default. A periodical document fond is compared only
     * with the periodical default, and a non-periodical one with the non-periodical default.
     */
    private double getDefaultFondSuitability(Fond fond) {
        if (fond.isOfAuthority() && fond.equals(defaultAuthorityFondProvider.get())) {
            return 1;
        } else if (fond.isOfDocument()) {
            if (fond.isPeriodical()) {
                if (fond.equals(defaultPeriodicalDocumentFondProvider.get())) {
                    return 1;
                }
            } else if (fond.equals(defaultNonPeriodicalDocumentFondProvider.get())) {
                return 1;
            }
        }
        return 0;
    }

    private double getFondRecordableSuitability(Fond fond) {
        if (fond.isRecordable()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Re-reads and sorts the enabled fonds on every call. A fond's position maps linearly from 1
     * for the first fond to 0 for the last. With five fonds, index 2 gives 1 - 2/4 = 0.5.
     */
    private double getFondOrderSuitability(Fond fond) {
        List<Fond> orderedFonds = enabledFondsProvider.getAll().stream().sorted(Fond.COMPARATOR).toList();
        int indexOfFond = orderedFonds.indexOf(fond);
        int fondCount = orderedFonds.size();
        // With zero or one fond, this return also avoids dividing by zero in the formula below.
        if (fondCount <= 1) {
            return 1;
        }
        return 1 - (((double) indexOfFond / (fondCount - 1)));
    }

    /**
     * Only document fonds move away from 0.5. A periodical fond with just an ISSN gets 0.75, and
     * with just an ISBN gets 0.25. When both are present, the two adjustments cancel back to 0.5.
     */
    private double getPerioTypeSuitability(Fond fond, boolean hasIsbn, boolean hasIssn) {
        double suitability = 0.5;
        if (fond.isOfDocument()) {
            if (fond.isPeriodical()) {
                if (hasIsbn) {
                    suitability = suitability - 0.25;
                }
                if (hasIssn) {
                    suitability = suitability + 0.25;
                }
            } else {
                if (hasIsbn) {
                    suitability = suitability + 0.25;
                }
                if (hasIssn) {
                    suitability = suitability - 0.25;
                }
            }
        }
        return suitability;
    }

    /**
     * Validation runs only for recordable fonds that define an entry field type. Any other fond
     * scores 0 without calling the validator.
     */
    private double getEntryElementSuitability(Fond fond, FieldContainer detail) {
        if (!fond.isRecordable()) {
            return 0;
        } else if (!fond.hasEntryFieldType()) {
            return 0;
        } else {
            return recordValidator.validate(fond, detail).isOk() ? 1 : 0;
        }
    }
}
