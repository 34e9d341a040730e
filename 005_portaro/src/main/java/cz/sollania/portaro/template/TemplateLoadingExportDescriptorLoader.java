/*
 * Builds export descriptors from templates. Each registration links a tag set to a template type,
 * an id prefix and an optional export name and note. A lookup by tags expands every registration
 * whose tags cover the requested ones into one descriptor per template of that type. Registrations
 * are added through the chainable registerTemplated calls and kept in insertion order, which fixes
 * the order of the results.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.export.ExportDescriptor;
import cz.sollania.portaro.export.ExportDescriptorBasic;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.export.NotedExportDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class TemplateLoadingExportDescriptorLoader implements ExportDescriptorLoader {

    @NonNull
    private final TemplateDescriptorLoader templateDescriptorLoader;
    /**
     * Initialized here, so it is not a constructor argument and is filled only by
     * registerTemplated.
     */
    @NonNull
    private final List<TagsAndTemplateType> tagsAndTemplateTypes = new ArrayList<>();

    public TemplateLoadingExportDescriptorLoader registerTemplated(Collection<String> tags, String descriptorPrefix, String templateType) {
        // The tags are copied into a new HashSet, so duplicate tags collapse and later changes to
        // the caller's collection do not affect matching.
        tagsAndTemplateTypes.add(new TagsAndTemplateType(new HashSet<>(tags), descriptorPrefix, templateType, null, null));
        return this;
    }

    public TemplateLoadingExportDescriptorLoader registerTemplated(Collection<String> tags, String descriptorPrefix, String templateType, Text exportName) {
        // Same as the shorter overload, with an export name added and the note left null.
        tagsAndTemplateTypes.add(new TagsAndTemplateType(new HashSet<>(tags), descriptorPrefix, templateType, exportName, null));
        return this;
    }

    public TemplateLoadingExportDescriptorLoader registerTemplated(Collection<String> tags, String descriptorPrefix, String templateType, Text exportName, Text note) {
        // The only overload that sets a note, which later selects the noted descriptor type.
        tagsAndTemplateTypes.add(new TagsAndTemplateType(new HashSet<>(tags), descriptorPrefix, templateType, exportName, note));
        return this;
    }

    @Override
    public List<ExportDescriptor> getAllByTags(Collection<String> tags) {
        return tagsAndTemplateTypes.stream()
                .filter((tagsAndTemplateType -> tagsAndTemplateType.containsAll(tags)))
                .<ExportDescriptor>flatMap(
                        tagsAndTemplateType ->
                                templateDescriptorLoader.getAllByType(tagsAndTemplateType.templateType()).stream()
                                        .map(template -> {
                                            // Plain concatenation: prefix 'p-' and template id 'x'
                                            // give 'p-x'. Registering the same template type under
                                            // two prefixes yields two descriptors per template.
                                            var id = tagsAndTemplateType.descriptorPrefix() + template.getId();
                                            // With an export name the text becomes 'name -
                                            // template text'; without one, the template's own text
                                            // is used.
                                            var text = tagsAndTemplateType.exportName() != null
                                                    ? MultiText.ofTexts("{} - {}", tagsAndTemplateType.exportName(), template.getText())
                                                    : template.getText();
                                            // The note decides the descriptor class; id and text
                                            // are built the same way in both branches.
                                            if (tagsAndTemplateType.note() != null) {
                                                return new NotedExportDescriptor(id, text, tagsAndTemplateType.note());
                                            } else {
                                                return new ExportDescriptorBasic(id, text);
                                            }
                                        })
                )
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * An immutable registration entry; exportName and note are null when the shorter
     * registerTemplated overloads are used.
     */
    record TagsAndTemplateType(
            @NonNull Set<String> tags,
            @NonNull String descriptorPrefix,
            @NonNull String templateType,
            @Nullable Text exportName,
            @Nullable Text note
    ) {

        /**
         * Delegates to Set.containsAll, so it tests only that the requested tags are present;
         * extra registered tags do not prevent a match.
         */
        public boolean containsAll(Collection<String> desiredTags) {
            return tags.containsAll(desiredTags);
        }

    }

}
