/*
 * Wraps a file as a proxy and adds three permission responses for the view layer: show, print and
 * export. Equality comes from the proxied file alone. With onlyExplicitlyIncluded and no field
 * marked, the permissions stay out of equals and hashCode.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileProxy;
import cz.sollania.portaro.security.api.PermissionResultResponse;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class ViewableFile extends IdentifiedFileProxy {
    @NonNull PermissionResultResponse showPermission;
    @NonNull PermissionResultResponse printPermission;
    @NonNull PermissionResultResponse exportPermission;

    /**
     * The target goes to the proxy superclass, and the three responses are stored as given.
     */
    public ViewableFile(@NonNull IdentifiedFile target, @NonNull PermissionResultResponse showPermission, @NonNull PermissionResultResponse printPermission, @NonNull PermissionResultResponse exportPermission) {
        super(target);
        this.showPermission = showPermission;
        this.printPermission = printPermission;
        this.exportPermission = exportPermission;
    }
}
