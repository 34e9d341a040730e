/*
 * Resolves a SIP2 patron identifier to a BasicUser within a department through the injected
 * contextual loader, and raises Sip2HandleException with a coded message and the identifier in its
 * detail text when no user matches.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Sip2UserLoader {

    @NonNull
    private final UserByContextualIdentifierLoader<BasicUser> basicUserBySip2UserIdentifierLoader;

    public BasicUser getUser(String patronIdentifier, @NonNull Department ctx) throws Sip2HandleException {
        // requireNonNull rejects a null Optional from the loader, while an empty Optional is
        // turned into the not-found exception below.
        return Objects.requireNonNull(basicUserBySip2UserIdentifierLoader.getByCtxAndIdentifier(ctx, patronIdentifier))
                // Uživatel neexistuje
                .orElseThrow(
                    () -> new Sip2HandleException(
                        Texts.ofMessageCoded("SIP2.CtenarNeexistuje"),
                        "Cannot find user by SIP2 patron identifier %s".formatted(patronIdentifier)
                    )
                );
    }

}
