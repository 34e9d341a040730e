/*
 * Supplies a fixed list of strings as the attribute value, the same for every requester, user and
 * department.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * The generated constructor rejects a null list, and the "value" property name lets bean tooling
 * bind that argument by name.
 */
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"value"})}))
public class ConstantAttributeValueProvider implements AttributeValueProvider<String> {

	@NonNull
	private final List<String> value;





	@Override
	public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department currentDepartment) {
		// The parameters are ignored, and the stored list instance itself is returned.
		return value;
	}

}
