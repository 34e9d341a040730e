/*
 * Guards file streaming with permission checks, then passes the id, byte range and consumer
 * unchanged to the wrapped streamer. The checks run before any data is read. First the general
 * file-show action is checked for the current department. Then the file is loaded and the
 * configured per-file action is checked for that file. Both checks use the current authentication,
 * and a refusal throws from the security manager, so the target is not reached.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.sec.SecurityActions;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Slf4j
public class SecuredFileDataStreamer implements FileDataStreamer {

    /**
     * Streamer that does the actual reading; it is called only after throwIfDenied returns.
     */
    @NonNull FileDataStreamer target;

    @NonNull AuthenticationHolder authenticationHolder;

    @NonNull ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    @NonNull cz.sollania.portaro.security.SecurityManager securityManager;

    // pozor, tento provider nemusi vzdy vracet oddeleni - bez oddeleni se kontroly opravneni vynechaji

    @NonNull Provider<Department> currentDepartmentProvider;

    /**
     * Per-file action, checked with the loaded file as an extra argument after the department-wide
     * check has passed.
     */
    @NonNull Action<IdentifiedFile> identifiedFileAction;

    @Override
    public void streamData(@NonNull Long id, BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        throwIfDenied(id);
        target.streamData(id, range, streamConsumer);
    }

    private void throwIfDenied(Long id) {
        Department department = null;
        // A failure here is logged and treated like a missing department, so both checks below are
        // skipped rather than the request failing.
        try {
            department = currentDepartmentProvider.get();
        } catch (Exception e) {
            log.error("Cannot get current department from current thread", e);
        }
        if (department != null) {
            securityManager.throwIfCannot(SecurityActions.FILES_SHOW,
                    authenticationHolder.getCurrentAuth(), department);
        }
        final IdentifiedFile file = identifiedFileLoader.getById(id);
        if (department != null) {
            securityManager.throwIfCannot(identifiedFileAction,
                    authenticationHolder.getCurrentAuth(), department, file);
        }
    }

}
