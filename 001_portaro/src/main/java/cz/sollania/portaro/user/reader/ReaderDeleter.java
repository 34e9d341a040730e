/*
 * Deletes a reader as described by a ReaderDeletionRequest.
 */
package cz.sollania.portaro.user.reader;

public interface ReaderDeleter {

    void delete(ReaderDeletionRequest req);

}
