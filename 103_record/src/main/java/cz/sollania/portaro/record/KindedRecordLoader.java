/*
 * Contract for loading documents or authorities by kinded integer IDs, each in a plain and a
 * detailed form; the authority methods reuse the documentKindedIds parameter name.
 */
package cz.sollania.portaro.record;

import java.util.List;

import lombok.NonNull;

public interface KindedRecordLoader {
    List<Record> getDocumentsByKindedIds(@NonNull List<Integer> documentKindedIds);
    List<Record> getDetailedDocumentsByKindedIds(@NonNull List<Integer> documentKindedIds);
    List<Record> getAuthoritiesByKindedIds(@NonNull List<Integer> documentKindedIds);
    List<Record> getDetailedAuthoritiesByKindedIds(@NonNull List<Integer> documentKindedIds);
}
