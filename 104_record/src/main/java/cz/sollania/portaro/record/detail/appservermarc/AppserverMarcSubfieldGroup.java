/*
 * Holds the subfields that share one id, in one of two modes fixed at creation. A non-complex
 * group wraps exactly one subfield in an unmodifiable list and exposes it through
 * getSingleSubfield. A complex group starts from one subfield, copies that subfield's record,
 * kinded and fond ids, and keeps a mutable list that add appends to.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Struktura, do ktere grupuju subfieldy se stejnym id
 */
@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AppserverMarcSubfieldGroup {

    /**
     * Idealne true pro vsechny subfieldy, ktere maji definovano id.
     * U zbylych false
     */
    private final boolean complex;

    @Nullable
    private final UUID recordId;

    @Nullable
    private final Integer recordKindedId;
    @Nullable
    private final Integer recordFondId;

    @NonNull
    private final List<SubfieldAppserverMarcResponse> subfields;

    public static AppserverMarcSubfieldGroup notComplex(SubfieldAppserverMarcResponse singleSubfield) {
        // List.of yields an unmodifiable list, so this group can never grow even if the state
        // check in add were bypassed.
        return new AppserverMarcSubfieldGroup(false, null, null, null, List.of(singleSubfield));
    }

    public static AppserverMarcSubfieldGroup complex(SubfieldAppserverMarcResponse singleSubfield) {
        // The ids come from the first subfield only; subfields appended later through add never
        // change them.
        return new AppserverMarcSubfieldGroup(true, singleSubfield.recordId(), singleSubfield.recordKindedId(),
                singleSubfield.recordFondId(), new ArrayList<>(List.of(singleSubfield)));
    }

    public void add(SubfieldAppserverMarcResponse singleSubfield) {
        // Assert.state throws IllegalStateException when called on a non-complex group.
        Assert.state(complex, "Group is not complex, cannot add more than 1 subfield");
        subfields.add(singleSubfield);
    }

    public SubfieldAppserverMarcResponse getSingleSubfield() {
        Assert.state(!complex, "Group is complex, cannot get only single subfield");
        return subfields.get(0);
    }
}
