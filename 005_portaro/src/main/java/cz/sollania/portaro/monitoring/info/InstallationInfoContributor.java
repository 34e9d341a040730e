/*
 * Publishes installation details under the "installation" key of the Spring Boot actuator info
 * endpoint. Each value is read fresh from its provider every time the endpoint is built. The
 * licence and tags contributors catch exceptions, but this one does not, so a failure in any
 * provider propagates out of contribute and no installation detail is added.
 */
package cz.sollania.portaro.monitoring.info;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.licence.BusinessVersion;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

@Slf4j
@RequiredArgsConstructor
public class InstallationInfoContributor implements InfoContributor {

    @NonNull private final Provider<SystemInstitution> systemInstitutionProvider;
    @NonNull private final Provider<BusinessVersion> currentVersionProvider;
    @NonNull private final Provider<BusinessVersion> licenceVersionProvider;
    @NonNull private final Provider<String> serialCodeProvider;
    @NonNull private final Provider<String> licenceKeyProvider;
    @NonNull private final Provider<@NullableNotBlank String> serverUrlProvider;
    @NonNull private final Provider<Department> rootDepartmentProvider;


    @Override
    public void contribute(Info.Builder builder) {
        // HashMap accepts null values, so a provider that returns null just gives a null entry.
        // The institution and root department providers are queried once per field, so each of
        // their two entries comes from a separate get call.
        Map<String, Object> info = new HashMap<>();
        info.put("name", systemInstitutionProvider.get().name());
        info.put("email", systemInstitutionProvider.get().email());
        info.put("currentVersion", currentVersionProvider.get().getValue());
        info.put("licenceVersion", licenceVersionProvider.get().getValue());
        info.put("serialCode", serialCodeProvider.get());
        info.put("licenceKey", licenceKeyProvider.get());
        info.put("portaroUrl", serverUrlProvider.get());
        info.put("rootDepartmentId", rootDepartmentProvider.get().getId());
        info.put("rootDepartmentName", rootDepartmentProvider.get().getName());
        builder.withDetail("installation", info);
    }

}
