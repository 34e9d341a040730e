package cz.sollania.portaro.file.cover;

import java.util.Date;

/**
 * Interface for deleting
 * covers that have not been
 * found by a specific service
 * in a defined way.
 */
public interface UnfoundCoverDeleter {

    /**
     * Deletes presaved records unconditionally.
     */
    void deleteAll();

    /**
     * Deletes presaved records, which were presaved
     * before defined time.
     *
     * @param maxDate data older than given time will be deleted
     */
    void deleteOlderThan(Date maxDate);

    /**
     * Deletes records which failed because of a connection
     * problem older than a given time.
     *
     * @param maxDate data older than given time will be deleted
     */
    void deleteConnectionProblemedOlderThan(Date maxDate);

}
