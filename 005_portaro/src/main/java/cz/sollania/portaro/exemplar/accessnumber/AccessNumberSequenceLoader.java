/*
 * Gives the access number sequences for a fond and location, either of which may be null.
 */
package cz.sollania.portaro.exemplar.accessnumber;

import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface AccessNumberSequenceLoader {

    /**
     * Sequences of the given fond and location.
     */
    List<AccessNumberSequence> getByFondAndLocation(@Nullable Fond fond, @Nullable Location location);

}
