/*
 * Chains text providers in the given order. supports is true if any provider supports the file,
 * and getText uses the first one that does.
 */
package cz.sollania.portaro.file.text;

import cz.sollania.portaro.file.IdentifiedFile;

import java.util.List;

import lombok.NonNull;

/**
 * Gives the text with the first of its providers that supports the file.
 */
public class DispatchingFileTextProvider implements FileTextProvider {

    @NonNull private final List<FileTextProvider> providers;

    public DispatchingFileTextProvider(@NonNull FileTextProvider... providers) {
        // List.of copies the array and rejects null providers. An empty array gives a provider
        // that supports nothing.
        this.providers = List.of(providers);
    }

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return providers.stream().anyMatch(provider -> provider.supports(file));
    }

    @Override
    public @NonNull String getText(@NonNull IdentifiedFile file) {
        // Asks supports again on each call. If no provider supports the file, it throws
        // UnsupportedOperationException naming the file's id and filename.
        return providers.stream()
                .filter(provider -> provider.supports(file))
                .findFirst()
                .orElseThrow(() -> new UnsupportedOperationException("No text can be given of file %s (%s)".formatted(file.getId(), file.getFilename())))
                .getText(file);
    }
}
