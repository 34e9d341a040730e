/*
 * Chooses among providers in the order given to the constructor. supports is true when any
 * provider supports the file, and getThumbnail delegates to the first one that does, so earlier
 * providers take priority.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.file.IdentifiedFile;

import java.util.List;

import lombok.NonNull;

/**
 * Makes the thumbnail with the first of its providers that supports the file.
 */
public class DispatchingThumbnailProvider implements ThumbnailProvider {

    @NonNull private final List<ThumbnailProvider> providers;

    public DispatchingThumbnailProvider(@NonNull ThumbnailProvider... providers) {
        // List.of copies the array and throws a NullPointerException on a null provider.
        this.providers = List.of(providers);
    }

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return providers.stream().anyMatch(provider -> provider.supports(file));
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        // Each provider's supports runs again here, and when none matches, an
        // UnsupportedOperationException names the file's id and filename.
        return providers.stream()
                .filter(provider -> provider.supports(file))
                .findFirst()
                .orElseThrow(() -> new UnsupportedOperationException("No thumbnail can be made of file %s (%s)".formatted(file.getId(), file.getFilename())))
                .getThumbnail(file);
    }
}
