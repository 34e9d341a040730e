/*
 * Lists template descriptors for the custom files the injected loader returns. Files are dropped
 * if they have no extension, if they have an image, data or PDF extension, or if they sit in a
 * configured skipped directory. The extension check runs before the directory check, and each file
 * that passes both is parsed from its directory name and filename into a descriptor, in the
 * loader's order.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.file.custom.CustomFile;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AllTemplateDescriptorsProviderByCustomFileLoader implements AllValuesProvider<TemplateDescriptor> {

    /**
     * Fixed to true, so files without an extension are always dropped. Because it has an
     * initializer, Lombok leaves it out of the generated constructor.
     */
    private final boolean skipNoExtensionFiles = true;
    @NonNull
    private final AllValuesProvider<CustomFile> customFileLoader;
    @NonNull
    private final Collection<String> skippedDirectories;
    /**
     * Initialized here, so the constructor takes only the file loader and the skipped directories.
     */
    @NonNull
    private final Collection<String> skippedExtensions = Set.of("jpg", "jpeg", "png", "gif", "bmp", "tiff", "dat", "pdf");

    @Override
    public List<TemplateDescriptor> getAll() {
        return customFileLoader.getAll().stream()
                .filter(this::filterForbiddenExtensions)
                .filter(this::filterForbiddenDirectories)
                .map(source -> BasicTemplateDescriptor.parse(source.getDirectoryName(), source.getFilename()))
                .collect(Collectors.toList());
    }

    private boolean filterForbiddenExtensions(CustomFile object) {
        var extension = FileUtils.tryParseExtension(object.getFilename());
        // With the flag fixed to true, an empty extension makes this return false and the file is
        // excluded.
        if (extension.isEmpty()) {
            return !skipNoExtensionFiles;
        }
        return !skippedExtensions.contains(extension.get());
    }

    private boolean filterForbiddenDirectories(CustomFile customFile) {
        // Only the file's directory name is lowercased, not the set entries, so entries must be
        // lowercase to match: 'Images' is skipped only if the set holds 'images'.
        return !skippedDirectories.contains(customFile.getDirectoryName().toLowerCase());
    }

}
