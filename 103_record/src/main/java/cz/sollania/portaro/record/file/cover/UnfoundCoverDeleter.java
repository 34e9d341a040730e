/*
 * Operations that clear unfound cover entries, either all of them or by age and the connection
 * problem reason.
 */
package cz.sollania.portaro.record.file.cover;

import java.util.Date;

public interface UnfoundCoverDeleter {

    void deleteAll();

    void deleteOlderThan(Date maxDate);

    void deleteConnectionProblemedOlderThan(Date maxDate);

}
