/*
 * Describes the record structured datatype in responses, holding a collection of root fonds that
 * may be null.
 */
package cz.sollania.portaro.record.view.datatype;

import cz.sollania.portaro.datatype.structured.view.CustomStructuredDatatypeResponse;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.SimpleFondResponse;

import java.util.Collection;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record RecordStructuredDatatypeResponse(

        @Nullable
        Collection<SimpleFondResponse> rootFond

) implements CustomStructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        // The name is not stored; it always comes from the record datatype constant.
        return RecordConstants.Datatype.RECORD.getName();
    }

}
