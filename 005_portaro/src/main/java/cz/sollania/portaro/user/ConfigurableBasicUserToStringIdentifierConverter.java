/*
 * Turns a user into the identifier string named by the department's setting, the reverse of
 * looking users up by that identifier. Only "id" is read from the given user itself. Every other
 * property loads the full user first, and reader role values come from the user's roles on the
 * context department.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Opak {@link ConfigurableUserByContextualIdentifierLoader}: identifikator uzivatele podle nastaveni
 * oddeleni ("id", "username", "barCode", "cardNumber", "rfidUserId", "netId" nebo "email"); bar kod,
 * cislo prukazu a RFID se berou z ctenarske role na oddeleni, NetID z osoby.
 */
@RequiredArgsConstructor
public class ConfigurableBasicUserToStringIdentifierConverter implements ContextualFunction<BasicUser, Department, String> {

    @NonNull private final ContextualProvider<Department, @NonNull String> identifierPropertyProvider;
    @NonNull private final UserByBasicUserLoader userLoader;

    @Override
    public String getOn(BasicUser basicUser, Department ctx) {
        String property = identifierPropertyProvider.getOn(ctx);
        return switch (property) {
            case "id" -> String.valueOf(basicUser.getId());
            case "username" -> userLoader.getUser(basicUser).getUsername();
            case "barCode" -> readerRoleValue(basicUser, ctx, ReaderRole::getBarCode);
            case "cardNumber" -> readerRoleValue(basicUser, ctx, ReaderRole::getCardNumber);
            case "rfidUserId" -> readerRoleValue(basicUser, ctx, ReaderRole::getRfid);
            // Both names read the NetID of a person, and any other kind of user gives null.
            case "caseInsensitiveNetId", "netId" -> userLoader.getUser(basicUser) instanceof Person person ? person.getNetId() : null;
            case "email" -> userLoader.getUser(basicUser).getEmail();
            // An unknown setting fails the call instead of returning null.
            default -> throw new IllegalStateException("Unsupported user identifier property '%s' (department %s)".formatted(property, ctx));
        };
    }

    /**
     * Returns the first non-null value among the user's reader roles on the department. It returns
     * null when there is no such value, for example when the user has no reader role there.
     */
    private String readerRoleValue(BasicUser basicUser, Department ctx, Function<ReaderRole, String> getter) {
        return userLoader.getUser(basicUser).roleStreamOn(ReaderRole.class, ctx)
                .map(getter)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

}
