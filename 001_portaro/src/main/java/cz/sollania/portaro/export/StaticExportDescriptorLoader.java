/*
 * In-memory export descriptor registry filled by chained with calls. A query returns, in
 * registration order, every descriptor whose tag set contains all requested tags.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.commons.localization.Text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Export descriptors registered one by one with their tags; registration order is the order of the results.
 */
public class StaticExportDescriptorLoader implements ExportDescriptorLoader {

    @NonNull private final List<TaggedDescriptor> descriptors = new ArrayList<>();

    public StaticExportDescriptorLoader with(Collection<String> tags, String id, Text text) {
        // Tags are copied into a new HashSet, so duplicates collapse and later changes to the
        // caller's collection do not affect matching.
        descriptors.add(new TaggedDescriptor(new HashSet<>(tags), new ExportDescriptorBasic(id, text)));
        return this;
    }

    @Override
    public List<ExportDescriptor> getAllByTags(Collection<String> tags) {
        return descriptors.stream()
                .filter(descriptor -> descriptor.tags().containsAll(tags))
                .<ExportDescriptor>map(TaggedDescriptor::descriptor)
                .toList();
    }

    record TaggedDescriptor(@NonNull Set<String> tags, @NonNull ExportDescriptor descriptor) {}
}
