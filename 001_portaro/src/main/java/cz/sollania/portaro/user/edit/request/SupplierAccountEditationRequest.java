package cz.sollania.portaro.user.edit.request;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Editation request for user. Represents editation of supplier account.
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public final class SupplierAccountEditationRequest {

	/**
	 * Produces an instance with no state. All instances are equal, since the class declares no
	 * fields.
	 */
	public static SupplierAccountEditationRequest ofEmpty() {
		return new SupplierAccountEditationRequest();
	}
	
}
