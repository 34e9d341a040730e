/*
 * Loads a bundled default cover image for a record's fond from the classpath. The fond id is
 * mapped to an image name through the provider's map, with the configured default name as the
 * fallback, and that name fills the "name" placeholder of the path template. The file's bytes are
 * read whole and handed back to the superclass through loadCoverDataForFondAndDepartmentOrNull.
 * The department argument is not used.
 */
package cz.sollania.portaro.record.file.cover;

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

@Slf4j
public class NamesByFondMapCoverLoaderClasspathFile extends CachingByFondCoverLoader {

    @NonNull
    private final PlaceholderTemplate wilcardedCoverFilePath;

    @NonNull
    private final Provider<@NonNull Map<Integer, String>> fondToNameMapProvider;

    @NonNull
    private final String defaultCoverName;

    public NamesByFondMapCoverLoaderClasspathFile(
            @NonNull CoverFactory coverFactory,
            @NonNull String wilcardedCoverFilePath,
            @NonNull Provider<@NonNull Map<Integer, String>> fondToNameMapProvider,
            @NonNull String defaultCoverName
    ) {
        super(coverFactory);
        // The template is parsed once here; each lookup fills in only the name.
        this.wilcardedCoverFilePath = new PlaceholderTemplate(wilcardedCoverFilePath);
        this.fondToNameMapProvider = fondToNameMapProvider;
        this.defaultCoverName = defaultCoverName;
    }

    @Override
    protected byte[] loadCoverDataForFondAndDepartmentOrNull(Fond f, Department currentDepartment) {
        Resource coverResource = getCoverResourceByFond(f);
        if (coverResource.exists()) {
            log.debug("Loading common cover for fond {} from {}", f.getId(), coverResource);
            try (InputStream is = coverResource.getInputStream()) {
                return IOUtils.toByteArray(is);
            } catch (IOException e) {
                // I/O errors are wrapped as an unchecked exception, so the caller gets a
                // RuntimeException rather than null.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    protected Resource getCoverResourceByFond(Fond f) {
        int fondId = f.getId();
        // The provider is asked on every call, so a changed map takes effect on the next lookup.
        String coverName = fondToNameMapProvider.get().get(fondId);
        // A name that is missing or empty falls back to the default: if fond 5 is absent from the
        // map and the default is "book", the path is built with name "book".
        if (StringUtil.isNullOrEmpty(coverName)) {
            coverName = defaultCoverName;
        }
        ClassPathResource resource = new ClassPathResource(
                wilcardedCoverFilePath
                        .withParameter("name", coverName)
                        .build()
        );
        // A missing file fails through Spring's Assert with IllegalArgumentException; the message
        // is built only when the check fails.
        Assert.isTrue(resource.exists(), ()-> "Cover resource " + resource + " not exists");
        return resource;
    }

}
