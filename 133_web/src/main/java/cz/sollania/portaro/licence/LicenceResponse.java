/*
 * The client view of a Licence. map copies the flags, the limits and the maintenance date
 * unchanged, turns the licence version into its string value, and reduces the enabled modules to
 * their names.
 */
package cz.sollania.portaro.licence;

import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * What the licence grants, as shown by the api (the key itself is not shown).
 */
public record LicenceResponse(@NonNull String licenceVersion,
                              @NonNull String rootUrl,
                              boolean localhostAllowed,
                              boolean testing,
                              @Nullable Integer editorLimit,
                              @Nullable Integer documentLimit,
                              @Nullable LocalDate maintenanceExpirationDate,
                              @NonNull List<String> enabledModules) {

    /**
     * Module names are sorted, so the list has the same order whatever order streamEnabledModules
     * yields. Limits and the expiration date that the licence leaves null stay null in the
     * response.
     */
    public static LicenceResponse map(@NonNull Licence licence) {
        return new LicenceResponse(
                licence.licenceVersion().getValue(),
                licence.rootUrl(),
                licence.localhostAllowed(),
                licence.testing(),
                licence.editorLimit(),
                licence.documentLimit(),
                licence.maintenanceExpirationDate(),
                licence.streamEnabledModules().map(Module::getName).sorted().toList());
    }
}
