package cz.sollania.portaro.intent;

import cz.sollania.portaro.security.api.PermissionResultResponse;

import lombok.NonNull;

/**
 * Akce daná id s výsledkem oprávnění: klient ji ukáže povolenou, nebo s důvodem, proč povolena není.
 */
public record PermissionedIdentifiedIntent(@NonNull String id, @NonNull PermissionResultResponse permission) implements Intent {

    @Override
    @NonNull
    public String type() {
        return "permissioned-identified";
    }
}
