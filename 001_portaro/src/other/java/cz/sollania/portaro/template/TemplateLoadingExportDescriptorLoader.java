/*
 * Builds export descriptors from templates of registered types, filtered by tags. Each
 * registration records a tag set, an ID prefix, a template type and an optional export name and
 * note. getAllByTags keeps the registrations whose tags include every requested tag, loads all
 * templates of each kept type and turns each template into a descriptor.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.export.ExportDescriptor;
import cz.sollania.portaro.export.ExportDescriptorBasic;
import cz.sollania.portaro.export.ExportDescriptorLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class TemplateLoadingExportDescriptorLoader implements ExportDescriptorLoader {

	@NonNull private final TemplateDescriptorLoader templateDescriptorLoader;

	/**
	 * Filled by registerTemplated, so registrations must be made before lookups. Registration
	 * order sets the order of the returned descriptors.
	 */
	private final @NonNull List<TagsAndTemplateType> tagsAndTemplateTypes = new ArrayList<>();

	public TemplateLoadingExportDescriptorLoader registerTemplated(Collection<String> tags, String descriptorPrefix, String templateType) {
		// Tags are copied into a HashSet, so later changes to the caller's collection do not reach
		// this registration, and duplicates collapse.
		tagsAndTemplateTypes.add(new TagsAndTemplateType(new HashSet<>(tags), descriptorPrefix, templateType, null, null));
		return this;
	}

	public TemplateLoadingExportDescriptorLoader registerTemplated(Collection<String> tags, String descriptorPrefix, String templateType, Text exportName) {
		tagsAndTemplateTypes.add(new TagsAndTemplateType(new HashSet<>(tags), descriptorPrefix, templateType, exportName, null));
		return this;
	}

	public TemplateLoadingExportDescriptorLoader registerTemplated(Collection<String> tags, String descriptorPrefix, String templateType, Text exportName, Text note) {
		tagsAndTemplateTypes.add(new TagsAndTemplateType(new HashSet<>(tags), descriptorPrefix, templateType, exportName, note));
		return this;
	}

	@Override
	public List<ExportDescriptor> getAllByTags(Collection<String> tags) {

		// An empty tags argument matches every registration, because containsAll of an empty
		// collection is true.
		return tagsAndTemplateTypes.stream()
				.filter(tagsAndTemplateType -> tagsAndTemplateType.containsAll(tags))
				.flatMap(tagsAndTemplateType -> templateDescriptorLoader.getAllByType(tagsAndTemplateType.getTemplateType())
						.stream().map(template -> {
							// The ID is the prefix followed by the template ID, so prefix "x-" and
							// template "a" give "x-a".
							String id = tagsAndTemplateType.getDescriptorPrefix() + template.getId();
							// With an export name, the two {} placeholders join the name, then " -
							// ", then the template text.
							Text text = (tagsAndTemplateType.getExportName() != null) ? MultiText.ofTexts("{} - {}", tagsAndTemplateType.getExportName(), template.getText()) : template.getText();
							// A note makes the result the noted subtype; without one, a basic
							// descriptor is returned.
							if (tagsAndTemplateType.getNote() != null) {
								return new NotedExportDescriptor(id, text, tagsAndTemplateType.getNote());
							} else {
								return new ExportDescriptorBasic(id, text);
							}
						}))
				.collect(Collectors.toUnmodifiableList());
	}

	@Value
	static class TagsAndTemplateType {

		@NonNull Set<String> tags;
		@NonNull String descriptorPrefix;
		@NonNull String templateType;
		@Nullable Text exportName;
		@Nullable Text note;

		public boolean containsAll(Collection<String> desiredTags) {
			return tags.containsAll(desiredTags);
		}
	}

}
