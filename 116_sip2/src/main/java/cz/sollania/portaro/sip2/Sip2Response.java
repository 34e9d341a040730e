/*
 * Exposes a non-null native response message and lets callers set its screen message.
 */
package cz.sollania.portaro.sip2;

import lombok.NonNull;

public interface Sip2Response<NATIVE> {
	
	@NonNull
	NATIVE getMessage();
	
	void setScreenMessage(@NonNull String screenMessage);
	
}
