package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

/**
 * Cover loader, which loads covers from classpath files.
 *
 * Concrete resource name is obtained using mapping from fond to cover name, which is filled into the resource path placeholder.
 */
@Slf4j
public class NamesByFondMapCoverLoaderClasspathFile extends CachingByFondCoverLoader {

    @NonNull
    private final PlaceholderTemplate wilcardedCoverFilePath;
    @NonNull
    private final Provider<@NonNull Map<Integer, String>> fondToNameMapProvider;
    @NonNull
    private final String defaultCoverName;

    /**
     * Constructor.
     *
     * @param wilcardedCoverFilePath (wildcarded) classpath path to resources in a format of placeholder template, must not be null
     * @param fondToNameMapProvider provider of mapping from fonds to cover names, must not be null
     * @param defaultCoverName default cover name, which will be used for placeholder replacement in resource path in case the cover is not found in a map (a mapping)
     */
    public NamesByFondMapCoverLoaderClasspathFile(
            @NonNull String wilcardedCoverFilePath,
            @NonNull Provider<@NonNull Map<Integer, String>> fondToNameMapProvider,
            @NonNull String defaultCoverName
    ) {
        this.wilcardedCoverFilePath = new PlaceholderTemplate(wilcardedCoverFilePath);
        this.fondToNameMapProvider = fondToNameMapProvider;
        this.defaultCoverName = defaultCoverName;
    }

    @Override
    protected byte[] loadCoverDataForFondAndDepartmentOrNull(Fond fond, Department currentDepartment) {
        // Never null here, since getCoverResourceByFond asserts the resource exists, so the else
        // branch only matters if an override returns a missing resource.
        Resource coverResource = getCoverResourceByFond(fond);
        if (coverResource.exists()) {
            log.debug("Loading common cover for fond {} from {}", fond.getId(), coverResource);
            try (InputStream is = coverResource.getInputStream()) {
                return IOUtils.toByteArray(is);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            return null; // no common cover for fond
        }
    }

    /**
     * A fond with no mapping entry, or one mapped to an empty string, falls back to
     * defaultCoverName.
     */
    protected Resource getCoverResourceByFond(Fond fond) {
        int fondId = fond.getId();
        // The map is fetched from the provider on every call, so mapping changes take effect
        // without rebuilding the loader.
        String coverName = fondToNameMapProvider.get().get(fondId);
        if (StringUtil.isNullOrEmpty(coverName)) {
            coverName = defaultCoverName; // no concrete cover name defined in mapping
        }
        ClassPathResource resource = new ClassPathResource(wilcardedCoverFilePath
                .withParameter("name", coverName).build());
        // A missing resource fails here with IllegalArgumentException instead of returning a
        // resource that does not exist.
        Assert.isTrue(resource.exists(), String.format("Cover resource %s not exists", resource));
        return resource;
    }

}
