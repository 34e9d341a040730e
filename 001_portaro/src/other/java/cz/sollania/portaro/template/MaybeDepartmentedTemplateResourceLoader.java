/*
 * Loads a template resource from a location string that may or may not contain a department part.
 * If the location parses as a custom-file ID, the departmented loader is tried first. When that
 * finds nothing, the ID is rebuilt from its directory and filename alone, which drops the
 * department, and the not-departmented loader is used instead.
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

	@NonNull private final ByIdLoadable<Resource, String> byDepartmentedLocationLoader;

	@NonNull private final ByIdLoadable<Resource, String> byNotDepartmentedLocationLoader;

	@Override
	public Resource getById(@NonNull String maybeDepartmentedLocation) {
		String location = maybeDepartmentedLocation;
		if (isDepartmented(location)) {
			try {
				return byDepartmentedLocationLoader.getById(location);
			} catch (EmptyResultDataAccessException | ItemNotFoundException e) {
				log.debug("Tried to find custom file resource by {}, but this location is not departmented", location, e);
				CustomFile.CustomFileId customFileId = CustomFile.parseId(location);
				location = BasicTemplateDescriptor.parse( //file is not departmented, cut the department ID
						customFileId.getDirectoryName(),
						customFileId.getFilename())
						.getId();
			}
		}

		// This is reached both for locations that never parsed and for departmented ones that fell
		// back. Exceptions thrown here propagate to the caller.
		return byNotDepartmentedLocationLoader.getById(location);
	}

	private boolean isDepartmented(String maybeDepartmentedLocation) {
		try {
			// Parsing is the only test, and any exception it throws counts as not departmented.
			CustomFile.parseId(maybeDepartmentedLocation);
		} catch (Exception e) {
			log.debug("Tried to find custom file resource by {}, but this location is not departmented", maybeDepartmentedLocation, e);
			return false;
		}
		return true;
	}

}
