package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

import java.util.Optional;
import java.util.UUID;

/**
 * Provides authority source document ID for given {@link Record} or {@link Optional#empty()} otherwise.
 */
public interface AuthoritySourceDocumentProvider {
    /**
     * Empty when the record has no authority source document.
     */
    Optional<UUID> getAuthoritySourceDocumentId(Record record);
}
