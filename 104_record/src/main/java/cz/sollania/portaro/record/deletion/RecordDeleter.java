/*
 * Contract for deleting a record as described by one deletion command.
 */
package cz.sollania.portaro.record.deletion;

public interface RecordDeleter {

    void delete(RecordDeletionCommand command);
}
