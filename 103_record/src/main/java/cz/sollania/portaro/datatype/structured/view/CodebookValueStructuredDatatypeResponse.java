/*
 * Frontend description of a codebook datatype: the group id plus a concrete list of acceptable
 * values, named CODEBOOK.
 */
package cz.sollania.portaro.datatype.structured.view;

import java.util.List;

import lombok.NonNull;


public record CodebookValueStructuredDatatypeResponse(@NonNull String groupId, @NonNull List<?> acceptableValues) implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "CODEBOOK";
    }
}
