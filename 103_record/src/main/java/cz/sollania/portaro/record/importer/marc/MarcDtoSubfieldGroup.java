/*
 * Groups subfields for MARC import: a non-complex group holds exactly one subfield, while a
 * complex group starts with one and may grow through add.
 */
package cz.sollania.portaro.record.importer.marc;

import cz.sollania.portaro.marcxml.model.StrictVerbisSubfieldMarcDto;
import cz.sollania.portaro.marcxml.model.SubfieldMarcDto;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.springframework.util.Assert;

public record MarcDtoSubfieldGroup(boolean complex, @NonNull List<StrictVerbisSubfieldMarcDto> subfields) {

  public static MarcDtoSubfieldGroup notComplex(StrictVerbisSubfieldMarcDto singleSubfield) {
    // An immutable single-element list is enough because add refuses non-complex groups.
    return new MarcDtoSubfieldGroup(false, List.of(singleSubfield));
  }

  public static MarcDtoSubfieldGroup complex(StrictVerbisSubfieldMarcDto singleSubfield) {
    // Wrapped in ArrayList so that add can append later subfields.
    return new MarcDtoSubfieldGroup(true, new ArrayList<>(List.of(singleSubfield)));
  }

  public void add(StrictVerbisSubfieldMarcDto singleSubfield) {
    Assert.state(this.complex, "Group is not complex, cannot add more than 1 subfield");
    this.subfields.add(singleSubfield);
  }

  public SubfieldMarcDto getSingleSubfield() {
    // Complex groups throw IllegalStateException here, since they may hold several subfields.
    Assert.state(!this.complex, "Group is complex, cannot get only single subfield");
    return this.subfields.getFirst();
  }

}
