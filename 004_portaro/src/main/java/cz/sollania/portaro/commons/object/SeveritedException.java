/*
 * Exposes a numeric severity, and isError is true only for severity 1.
 */
package cz.sollania.portaro.commons.object;

public interface SeveritedException {

	int SEVERITY_ERROR = 1;
	int SEVERITY_WARNING = 2;

	int getSeverity();

	default boolean isError() {
		return this.getSeverity() == SEVERITY_ERROR;
	}

}
