/*
 * Holds subfields of one MARC datafield that the importer maps together. A non-complex group wraps
 * exactly one subfield in an immutable list, while a complex group starts with one subfield in a
 * mutable list and grows through add. Calling add or getSingleSubfield on the wrong kind of group
 * throws IllegalStateException.
 */
package cz.sollania.portaro.record.importer;

import cz.sollania.portaro.marcxml.model.SubfieldMarcDto;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.springframework.util.Assert;

@Value
public class MarcDtoSubfieldGroup {
    boolean complex;
    @NonNull List<SubfieldMarcDto> subfields;

    public static MarcDtoSubfieldGroup notComplex(SubfieldMarcDto singleSubfield) {
        return new MarcDtoSubfieldGroup(false, List.of(singleSubfield));
    }
    public static MarcDtoSubfieldGroup complex(SubfieldMarcDto singleSubfield) {
        return new MarcDtoSubfieldGroup(true, new ArrayList<>(List.of(singleSubfield)));
    }

    public void add(SubfieldMarcDto singleSubfield) {
        Assert.state(complex, "Group is not complex, cannot add more than 1 subfield");
        subfields.add(singleSubfield);
    }

    public SubfieldMarcDto getSingleSubfield() {
        Assert.state(!complex, "Group is complex, cannot get only single subfield");
        return subfields.get(0);
    }
}
