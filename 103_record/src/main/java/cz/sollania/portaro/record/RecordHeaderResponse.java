/*
 * Response carrying a record's id and a simplified fond, with a converter that builds it from a
 * RecordIdFondPair.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.record.fond.SimpleFondResponse;

import java.util.UUID;

import lombok.NonNull;
import lombok.With;

import org.springframework.core.convert.converter.Converter;

@With
public record RecordHeaderResponse(@NonNull UUID id, @NonNull SimpleFondResponse fond) {

    @Override
    public String toString() {
        return "RecordHeader[" + id + ", " + fond + "}";
    }

    public static class RecordIdFondPairToHeaderResponseConverter implements Converter<RecordIdFondPair, RecordHeaderResponse> {

        @Override
        public RecordHeaderResponse convert(RecordIdFondPair source) {
            // Unwraps the RecordIdentifier to its raw UUID and maps the fond. The pair's native
            // name is dropped.
            return new RecordHeaderResponse(source.id().id(), SimpleFondResponse.mapFromFond(source.fond()));
        }

    }

}
