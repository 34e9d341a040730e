/*
 * Resolves a template location string to a Spring Resource. When the string parses as a custom
 * file id, a department-aware loader is tried first. If parsing fails, the raw string goes
 * straight to the department-independent loader. If the department-aware loader reports not found,
 * the parsed id's directories path and filename are rebuilt into a template descriptor id for the
 * fallback.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.file.custom.CustomFile;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.dao.EmptyResultDataAccessException;

@Slf4j
@RequiredArgsConstructor
public class MaybeDepartmentedTemplateResourceLoader implements ByIdLoadable<Resource, String> {

    @NonNull
    private final ByIdLoadable<Resource, String> byDepartmentedLocationLoader;
    @NonNull
    private final ByIdLoadable<Resource, String> byNotDepartmentedLocationLoader;

    @Override
    public Resource getById(@NonNull String maybeDepartmentedLocation) {
        // The parse result is thrown away here and the parse is repeated in the catch below.
        if (isDepartmented(maybeDepartmentedLocation)) {
            try {
                return byDepartmentedLocationLoader.getById(maybeDepartmentedLocation);
            } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
                // Only these two not-found exceptions trigger the fallback; any other failure from
                // the department-aware loader propagates.
                log.debug("Tried to find custom file resource by {}, but this location is not departmented", maybeDepartmentedLocation, e);
                var notDepartmentedCustomFileId = CustomFile.parseId(maybeDepartmentedLocation);
                // Reassigning the parameter makes the final call use the rebuilt descriptor id
                // instead of the raw location.
                maybeDepartmentedLocation = BasicTemplateDescriptor.parse(notDepartmentedCustomFileId.directoriesPath(), notDepartmentedCustomFileId.filename()).getId();
            }
        }
        return byNotDepartmentedLocationLoader.getById(maybeDepartmentedLocation);
    }

    private boolean isDepartmented(String maybeDepartmentedLocation) {
        try {
            CustomFile.parseId(maybeDepartmentedLocation);
            return true;
        } catch (Exception e) {
            log.debug("Tried to find custom file resource by {}, but this location is not departmented", maybeDepartmentedLocation, e);
            return false;
        }
    }

}
