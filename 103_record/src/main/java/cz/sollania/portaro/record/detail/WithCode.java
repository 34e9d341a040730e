/*
 * Contract for objects that expose a non-null code string.
 */
package cz.sollania.portaro.record.detail;

import lombok.NonNull;

public interface WithCode {

	@NonNull String getCode();

}
