package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

/**
 * {@link Record} representing a document.
 */
public interface Document extends Record {
}
