package cz.sollania.portaro.template;

import java.util.List;

import lombok.NonNull;

public interface TemplateDescriptorLoader {

    /**
     * Všechny šablony daného typu (viz {@link TemplateDescriptor#getType()}).
     */
    List<TemplateDescriptor> getAllByType(@NonNull String type);
}
