/*
 * Both modify variants edit the User in place through setProperty and then save it; the
 * four-argument one records only a state, and the five-argument one also records the decided
 * discount.
 */
package cz.sollania.portaro.user.discount;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sets the state of the user's discount request (user service property "discount" /
 * "approvalState") and, when a discount is decided, the discount itself ("discount" / discount
 * name = "true" or "false"), and saves the user; the reader category is then resolved anew from
 * the saved discounts.
 */
@RequiredArgsConstructor
public class UserDiscountApprovalModifier {

    public static final String SERVICE_DISCOUNT = "discount";
    public static final String APPROVAL_STATE_PROPERTY = "approvalState";

    @NonNull private final UserEditationFactory userEditationFactory;

    /**
     * Changes only approvalState; any stored discount value stays as it is.
     */
    public void modify(@NonNull User user, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull DiscountApprovalState state) {
        setProperty(user, APPROVAL_STATE_PROPERTY, state.getId());
        save(user, ctx, currentAuth);
    }

    public void modify(@NonNull User user, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull DiscountApprovalState state, @NonNull String discountName) {
        setProperty(user, APPROVAL_STATE_PROPERTY, state.getId());
        // Only APPROVED writes "true"; REJECTED and IN_PROGRESS both write "false", so student
        // becomes "false" after a rejection.
        setProperty(user, discountName, String.valueOf(state == DiscountApprovalState.APPROVED));
        save(user, ctx, currentAuth);
    }

    private void save(@NonNull User user, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // The first editation persists the new properties; the second is built afresh from the
        // same user and runs synchronize, saving only when that changed something.
        userEditationFactory.ofExistingUser(user, ctx, currentAuth).save();
        userEditationFactory.ofExistingUser(user, ctx, currentAuth).synchronize().saveIfModified();
    }

    private static void setProperty(@NonNull User user, @NonNull String name, @NonNull String value) {
        List<UserServiceProperty> properties = new ArrayList<>(user.getUserServiceProperties());
        // Dropping every discount property with the same name before adding keeps one entry per
        // name; e.g. approvalState = IN_PROGRESS replaced by APPROVED leaves only APPROVED.
        properties.removeIf(property -> SERVICE_DISCOUNT.equals(property.getService()) && Objects.equals(name, property.getName()));
        // Each write gets a new random id, even when the value is unchanged.
        properties.add(new UserServiceProperty(UUID.randomUUID(), user.getId(), SERVICE_DISCOUNT, name, value));
        user.setUserServiceProperties(properties);
    }
}
