package cz.sollania.portaro.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

/**
 * Joins the descriptors of all added loaders, in the order the loaders were added.
 */
public class CompositeExportDescriptorLoader implements ExportDescriptorLoader {

    @NonNull private final List<ExportDescriptorLoader> loaders = new ArrayList<>();

    public CompositeExportDescriptorLoader with(@NonNull ExportDescriptorLoader loader) {
        loaders.add(loader);
        return this;
    }

    @Override
    public List<ExportDescriptor> getAllByTags(Collection<String> tags) {
        return loaders.stream()
                .flatMap(loader -> loader.getAllByTags(tags).stream())
                .toList();
    }
}
