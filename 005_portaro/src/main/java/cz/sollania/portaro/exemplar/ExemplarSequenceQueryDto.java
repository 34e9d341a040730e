package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;

import org.jspecify.annotations.Nullable;

import lombok.NonNull;
import lombok.Value;

/**
 * What a new exemplar's identifiers are generated for: its document, department and location.
 */
@Value
public class ExemplarSequenceQueryDto {

    @NonNull Record document;
    @Nullable Department department;
    @Nullable Location location;

}
