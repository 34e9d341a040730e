/*
 * Copies a user address into an editation request and back, moving the permanent, mailing and
 * source flags and the street, city, country and postal code fields.
 */
package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.Address;
import cz.sollania.portaro.user.contact.UserAddress;

public class UserAddressEditationRequestConverter {
	
	public static UserAddressEditationRequest toRequest(UserAddress userAddress) {
		return new UserAddressEditationRequest(
				userAddress.permanent(), userAddress.mailing(), userAddress.source(),
				userAddress.address().getStreet(), userAddress.address().getCity(),
				userAddress.address().getCountry(), userAddress.address().getPostalCode()
		);
	}
	
	public static UserAddress fromRequest(UserAddressEditationRequest request) {
		// The result has null in both id positions, and Address takes postal code before country,
		// the reverse of the request's order.
		return new UserAddress(
				null,
				new Address(null, request.street(), request.city(), request.postalCode(), request.country()),
				request.permanent(), request.mailing(), request.source()
		);
	}
	
}
