/*
 * Writes one INFO line with the Portaro version and context path each time a ContextRefreshedEvent
 * is published, which can happen more than once per run. When the provided department is not
 * marked as root, its id and name are appended to the line.
 */
package cz.sollania.portaro.app.webutil;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.department.Department;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Slf4j
public class StartEventListener implements ApplicationListener<ContextRefreshedEvent> {

    @NonNull String contextPath;
    @NonNull Provider<Department> rootDepartmentProvider;
    @NonNull PortaroVersion portaroVersion;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The message, including the department provider lookups, is built only when INFO logging
        // is enabled.
        if(log.isInfoEnabled()) {
            String s = String.format("Portaro " + portaroVersion.getHumanReadableString() + " started \"%s\"", contextPath);
            // The provider is queried again for each of the flag, id and name, rather than being
            // read once into a local.
            if (!rootDepartmentProvider.get().isRoot())
                s += String.format(" on root department %s (%s)", rootDepartmentProvider.get().getId(), rootDepartmentProvider.get().getName());

            log.info(s);
        }
    }
}
