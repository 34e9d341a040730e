/*
 * Finds a template file on the classpath by trying each root directory in list order and returning
 * the first resource that exists.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Načítá šablonu z classpath: zkouší postupně dané kořenové složky. Se zapnutým filenameOnly se z umístění
 * použije jen název souboru ("/html/macros.vtl" v kořeni "velocity" je "velocity/macros.vtl").
 */
@RequiredArgsConstructor
public class ClasspathFileTemplateResourceLoader implements ByIdLoadable<Resource, String> {

    @NonNull private final List<String> rootDirectories;
    private final boolean filenameOnly;

    @Override
    public Resource getById(@NonNull String location) throws ItemNotFoundException {
        // With filenameOnly, only the part after the last slash is kept, and a location without a
        // slash stays whole. Otherwise only a leading slash is cut and subdirectories stay, so
        // "/html/macros.vtl" becomes "html/macros.vtl".
        String path = filenameOnly ? location.substring(location.lastIndexOf('/') + 1) : trimLeadingSlash(location);
        for (String rootDirectory : rootDirectories) {
            Resource resource = new ClassPathResource(rootDirectory + "/" + path);
            if (resource.exists()) {
                return resource;
            }
        }
        // This is also reached when the list of root directories is empty.
        throw new ItemNotFoundException(Resource.class, location);
    }

    private static String trimLeadingSlash(String location) {
        return location.startsWith("/") ? location.substring(1) : location;
    }
}
