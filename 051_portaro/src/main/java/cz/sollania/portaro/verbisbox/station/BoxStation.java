package cz.sollania.portaro.verbisbox.station;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * A box station (pick-up boxes) placed at a department.
 */
@Value
public class BoxStation implements NamedLabeledIdentified<UUID> {

    @NonNull UUID id;
    @NonNull String name;
    @NonNull Department department;
}
