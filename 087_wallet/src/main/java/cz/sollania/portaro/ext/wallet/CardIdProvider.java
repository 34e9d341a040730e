/*
 * Gives each user a stored wallet card identifier used as the pass serial number. The id lives as
 * the user's "cardId" property under the "wallet" service. When none is stored, the lambda builds
 * one from the root serial code, the department id and a random UUID string.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CardIdProvider implements ContextualFunction<User, Department, @NonNull String> {

	private final static String WALLET_SERVICE = "wallet";
	private final static String WALLET_CARD_ID = "cardId";

	@NonNull
	private final Provider<@NonNull String> rootSerialCodeProvider;

	@NonNull
	private final UserServicePropertyHelper userServicePropertyHelper;

	@Override
	@NonNull
	public String getOn(User user, Department department) {
		// For example, root code "R1" and department 7 give "R1.7.<uuid>"; because the stored
		// property is reused, the embedded department is the one the id was first created for.
		return userServicePropertyHelper.getPropertyOrCreateNew(
				WALLET_SERVICE,
				user.getId(),
				WALLET_CARD_ID,
				() -> {
					String serialCode = rootSerialCodeProvider.get();
					String userUuid = UuidGenerator.forRandomString();
					return "%s.%s.%s".formatted(serialCode, department.getId(), userUuid);
				}
		);
	}
}
