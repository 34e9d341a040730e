package cz.sollania.portaro.export;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Finds the exporter for an export target: a static exporter registered under the whole target
 * name or under its part up to the first colon, or a factory registered under a prefix of it, which
 * gets the whole target name.
 */
public class ExporterResolver {

    @NonNull private final Map<String, Exporter<?>> staticExporters = new LinkedHashMap<>();
    @NonNull private final Map<String, Function<String, ? extends Exporter<?>>> exporterFactories = new LinkedHashMap<>();

    public void addStatic(@NonNull String name, @NonNull Exporter<?> exporter) {
        staticExporters.put(name, exporter);
    }

    public void addFactory(@NonNull String prefix, @NonNull Function<String, ? extends Exporter<?>> exporterFactory) {
        exporterFactories.put(prefix, exporterFactory);
    }

    public Exporter<?> resolveExporter(@NonNull String target) {
        Exporter<?> staticExporter = staticExporters.get(target);
        if (staticExporter == null && target.contains(":")) {
            // A template export descriptor's target ("loans-csv:html/loans-csv.vtl") goes to the
            // exporter registered under its name ("loans-csv:").
            staticExporter = staticExporters.get(target.substring(0, target.indexOf(':') + 1));
        }
        if (staticExporter != null) {
            return staticExporter;
        }
        for (Map.Entry<String, Function<String, ? extends Exporter<?>>> entry : exporterFactories.entrySet()) {
            if (target.startsWith(entry.getKey())) {
                return entry.getValue().apply(target);
            }
        }
        throw new ItemNotFoundException(Exporter.class, target);
    }
}
