/*
 * Wraps a request as a non-null native message object of type NATIVE.
 */
package cz.sollania.portaro.sip2;

import lombok.NonNull;

public interface Sip2Request<NATIVE> {
	
	@NonNull
	NATIVE message();
	
}
