/*
 * Adds an "installation" section to the Spring Boot actuator info. It gathers institution,
 * version, licence, server URL and root department values from the injected providers on each
 * call.
 */
package cz.sollania.portaro.monitoring.info;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.licence.BusinessVersion;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

@RequiredArgsConstructor
public class InstallationInfoContributor implements InfoContributor {

    private static final Logger log = LoggerFactory.getLogger(InstallationInfoContributor.class);

    private final @NonNull Provider<@NonNull SystemInstitution> systemInstitutionProvider;

    private final @NonNull Provider<@NonNull BusinessVersion> currentVersionProvider;
    private final @NonNull Provider<@NonNull BusinessVersion> licenceVersionProvider;
    private final @NonNull Provider<String> serialCodeProvider;
    private final @NonNull Provider<String> licenceKeyProvider;
    private final @NonNull Provider<String> serverUrlProvider;
    private final @NonNull Provider<Department> rootDepartmentProvider;


    @Override
    public void contribute(Info.Builder builder) {
        Map<String, Object> info = new HashMap<>();
        info.put("name", systemInstitutionProvider.get().getName());
        info.put("email", systemInstitutionProvider.get().getEmail());
        info.put("currentVersion", currentVersionProvider.get().getValue());
        info.put("licenceVersion", licenceVersionProvider.get().getValue());
        // The serial code, licence key and server URL providers may return null. HashMap accepts
        // null values, so those keys are kept with null.
        info.put("serialCode", serialCodeProvider.get());
        info.put("licenceKey", licenceKeyProvider.get());
        info.put("portaroUrl", serverUrlProvider.get());
        info.put("rootDepartmentId", rootDepartmentProvider.get().getId());
        info.put("rootDepartmentName", rootDepartmentProvider.get().getName());
        builder.withDetail("installation", info);
    }

}
