/*
 * Produces the person's printable name as a single attribute value, localized for the current
 * department through the injected localizer. The requester entity id is not used.
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DisplayNameAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull ContextualLocaleLocalizer<Department> localizer;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        return List.of(
                getUserPrintableName(activeUser, ctx)
        );
    }

    /**
     * The department is passed as the localization context, so the same user may render
     * differently in different departments.
     */
    private @NonNull String getUserPrintableName(@NonNull Person activeUser, @NonNull Department ctx) {
        return localizer.localize(activeUser.getText(), ctx);
    }
}
