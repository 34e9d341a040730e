/*
 * Jackson property filter that looks up JsonOnlyForRole on each property and keeps an annotated
 * property only when ListUtil.hasAny matches the current user's roles against the annotation's
 * roles; unannotated properties and all element values pass.
 */
package cz.sollania.portaro.user;

import com.fasterxml.jackson.databind.ser.PropertyWriter;

import cz.sollania.portaro.app.json.PassOrNotPropertyFilter;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.util.ListUtil;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class JsonOnlyForRolePropertyFilter extends PassOrNotPropertyFilter {

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @Override
    protected boolean include(PropertyWriter writer) {
        JsonOnlyForRole onlyFor = writer.findAnnotation(JsonOnlyForRole.class);
        if (onlyFor != null) {
            String[] role = onlyFor.value();
            // Roles are read from the authentication holder on every call, never cached here.
            return ListUtil.hasAny(authenticationHolder.getCurrentAuth().getRole(), role);
        }
        return true;
    }

    @Override
    protected boolean includeElement(Object elementValue) {
        return true;
    }

}
