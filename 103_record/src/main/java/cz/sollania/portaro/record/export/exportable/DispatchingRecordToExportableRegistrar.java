package cz.sollania.portaro.record.export.exportable;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.hierarchy.InheritanceLoader;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Registr exportovatelných typů podle fondu záznamu.
 */
@RequiredArgsConstructor
public class DispatchingRecordToExportableRegistrar {

    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull private final InheritanceLoader<Fond> fondInheritanceLoader;
    @NonNull private final Map<Fond, Class<? extends ExportableRecord>> exportableTypesByFond = new ConcurrentHashMap<>();

    /**
     * Záznamy daného fondu i všech jeho podfondů se budou exportovat jako daný typ.
     */
    public void registerThisAndChildren(@NonNull Integer fondId, @NonNull Class<? extends ExportableRecord> exportableType) {
        if (!exportableType.isAnnotationPresent(Exportable.class)) {
            throw new IllegalArgumentException("%s is not annotated with @%s".formatted(exportableType, Exportable.class.getSimpleName()));
        }
        Fond fond = fondLoader.getById(fondId);
        fondInheritanceLoader.getThisAndChildren(fond).forEach(f -> exportableTypesByFond.put(f, exportableType));
    }

    public boolean anyConverterForFond(@NonNull Fond fond) {
        return exportableTypesByFond.containsKey(fond);
    }

}
