/*
 * Finds a patron by SIP2 identifier within a department and throws Sip2HandleException when none
 * matches. The exception carries a coded screen message for the terminal and a log message that
 * includes the identifier.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;

@AllArgsConstructor
public class Sip2UserLoader {

    @NonNull
    private final UserByContextualIdentifierLoader<BasicUser> basicUserBySip2UserIdentifierLoader;

    public BasicUser getUser(String patronIdentifier, @NonNull Department ctx) {
        // The department is passed first, so the same identifier can resolve to different users in
        // different departments.
        return basicUserBySip2UserIdentifierLoader.getByCtxAndIdentifier(ctx, patronIdentifier)
                .orElseThrow(() -> new Sip2HandleException(ofMessageCoded("SIP2.CtenarNeexistuje"),
                        "Cannot find user by SIP2 patron identifier %s".formatted(patronIdentifier)));
    }
}
