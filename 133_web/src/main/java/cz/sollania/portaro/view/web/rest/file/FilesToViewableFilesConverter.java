/*
 * Converts a list of files into ViewableFile items that carry the security manager's verdicts for
 * the current user and department. convert maps each file through convertSingle. convertSingle
 * asks the SecurityManager twice per file, once for showing and once for exporting. It wraps each
 * PermissionResult with the converter held in a field. The locale, export types and additional
 * model passed to convert are accepted but never read.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.security.api.PermissionResultResponse;
import cz.sollania.portaro.security.api.PermissionResultToResponseConverter;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class FilesToViewableFilesConverter implements ViewableItemsTypedConverter<IdentifiedFile, ViewableFile> {

    /**
     * Initialised here, so Lombok leaves it out of the generated constructor, which takes only the
     * security manager.
     */
    @NonNull Function<@NonNull PermissionResult, @NonNull PermissionResultResponse> permissionResultToResponseConverter = new PermissionResultToResponseConverter();

    @NonNull SecurityManager securityManager;

    @Override
    @NonNull
    public List<ViewableFile> convert(@NonNull List<IdentifiedFile> identifiedFiles, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        // ListUtil.convert applies convertSingle to each file with the same authentication and
        // department.
        return ListUtil.convert(identifiedFiles, f -> convertSingle(f, currentAuth, ctx));
    }

    @NonNull
    private ViewableFile convertSingle(@NonNull IdentifiedFile source, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        PermissionResult showPermission = securityManager.resolve(FileSecurityActions.FILE_SHOW, currentAuth, ctx, source);
        // This single FILE_EXPORT check feeds both the print and the export slots of the
        // ViewableFile, so the two always hold the same response.
        PermissionResult printAndExportPermission = this.securityManager.resolve(FileSecurityActions.FILE_EXPORT, currentAuth, ctx, source);

        return new ViewableFile(
            source,
            permissionResultToResponseConverter.apply(showPermission),
            permissionResultToResponseConverter.apply(printAndExportPermission),
            permissionResultToResponseConverter.apply(printAndExportPermission)
        );
    }
}
