/*
 * Unchecked exception that carries, besides its message and optional cause, a short description of
 * the data being accessed, which callers read through getDataDescription.
 */
package cz.sollania.portaro.commons.object.repo;

import org.springframework.core.NestedRuntimeException;

public class DataAccessException extends NestedRuntimeException {

    private final String dataDescription;

    public DataAccessException(String msg, String dataDescription) {
        super(msg);
        this.dataDescription = dataDescription;
    }

    public DataAccessException(String msg, String dataDescription, Throwable cause) {
        super(msg, cause);
        this.dataDescription = dataDescription;
    }

    public String getDataDescription() {
        return dataDescription;
    }
}
