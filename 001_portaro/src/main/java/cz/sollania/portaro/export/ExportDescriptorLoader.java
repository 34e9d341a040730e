package cz.sollania.portaro.export;

import java.util.Collection;
import java.util.List;

public interface ExportDescriptorLoader {

    /**
     * Exporty, které mají všechny dané štítky (např. "record", "download").
     */
    List<ExportDescriptor> getAllByTags(Collection<String> tags);
}
