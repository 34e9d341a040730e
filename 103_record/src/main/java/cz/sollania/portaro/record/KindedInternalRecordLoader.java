/*
 * Contract for fetching documents or authorities as records from lists of kinded integer IDs.
 */
package cz.sollania.portaro.record;

import java.util.List;

import lombok.NonNull;

public interface KindedInternalRecordLoader {
	List<Record> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds);
	List<Record> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds);
}
