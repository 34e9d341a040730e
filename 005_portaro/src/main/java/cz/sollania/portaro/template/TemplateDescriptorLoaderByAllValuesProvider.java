/*
 * Finds templates of one type by loading the full list from the provider on each call. It keeps,
 * in the provider's order, the descriptors whose type equals the given one exactly, case included.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TemplateDescriptorLoaderByAllValuesProvider implements TemplateDescriptorLoader {

    @NonNull private final AllValuesProvider<TemplateDescriptor> allTemplateDescriptorsProvider;

    @Override
    public List<TemplateDescriptor> getAllByType(@NonNull String type) {
        return allTemplateDescriptorsProvider.getAll().stream()
                .filter(templateDescriptor -> templateDescriptor.getType().equals(type))
                .toList();
    }
}
