/*
 * Callback through which another party records an IOException to fail an operation.
 */
package cz.sollania.portaro.databasebackup;

import java.io.IOException;

public interface FailSetter {

    void fail(IOException exception);

}
