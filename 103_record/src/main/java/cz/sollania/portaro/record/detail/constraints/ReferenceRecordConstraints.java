/*
 * Holds resolved reference constraints. Adding one returns a new instance through the Lombok
 * wither and leaves this instance unchanged.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.With;

public record ReferenceRecordConstraints(@With @NonNull List<RecordConstraint> constraints) {
    
    public static ReferenceRecordConstraints empty(){
        return new ReferenceRecordConstraints(new ArrayList<>());
    }


    public ReferenceRecordConstraints withAddedConstraint(@NonNull RecordConstraint constraint) {
        // The appended list replaces the field only on the returned copy.
        return withConstraints(ListUtil.createNewListAppending(this.constraints, constraint));
    }
    
}
