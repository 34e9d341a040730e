/*
 * Maps fonds to exportable Java record types and converts records into instances of those types by
 * reflection. Registration stores one type for a fond and for each of its child fonds in a
 * concurrent map. Table names are derived from each type's simple name, so lookups by table scan
 * the map. convertBatch picks the fond's type. convert then reads each component's @ExportColumn,
 * gets the value with fieldValue, coerces it with toType and calls the canonical constructor.
 * Records of a fond that was never registered are never converted.
 */
package cz.sollania.portaro.record.export.exportable;

import cz.sollania.portaro.commons.object.Named;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.hierarchy.InheritanceLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.RecordDetailConstants;
import cz.sollania.portaro.record.fond.Fond;

import java.lang.reflect.RecordComponent;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Registr exportovatelných typů podle fondu záznamu.
 */
@RequiredArgsConstructor
public class DispatchingRecordToExportableRegistrar {

    /**
     * Resolves the registered fond id into the Fond that is stored as a key.
     */
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull private final InheritanceLoader<Fond> fondInheritanceLoader;
    /** Record id -> the time of the record's last modification (its fields' latest change). */
    @NonNull private final Function<UUID, @Nullable Instant> recordLastModificationDateLoader;
    /**
     * A later registration overwrites a fond's type, so registering a child with another type
     * after its parent changes just that subtree.
     */
    @NonNull private final Map<Fond, Class<? extends ExportableRecord>> exportableTypesByFond = new ConcurrentHashMap<>();

    /**
     * Záznamy daného fondu i všech jeho podfondů se budou exportovat jako daný typ.
     */
    public void registerThisAndChildren(@NonNull Integer fondId, @NonNull Class<? extends ExportableRecord> exportableType) {
        // The check runs before any map change, so a rejected type leaves the map as it was.
        if (!exportableType.isAnnotationPresent(Exportable.class)) {
            throw new IllegalArgumentException("%s is not annotated with @%s".formatted(exportableType, Exportable.class.getSimpleName()));
        }
        Fond fond = fondLoader.getById(fondId);
        // The fond's children are read once, here. Each of them becomes its own key.
        fondInheritanceLoader.getThisAndChildren(fond).forEach(f -> exportableTypesByFond.put(f, exportableType));
    }

    public boolean anyConverterForFond(@NonNull Fond fond) {
        // This is an exact key lookup with no walk up the fond tree. It is enough because
        // registration already stored every child.
        return exportableTypesByFond.containsKey(fond);
    }

    public boolean checkIfTableExists(String tableName) {
        // The name is compared with the derived names, so a class Cost is found as "cost".
        return getAllRegisteredTables().contains(tableName);
    }

    public @NonNull Set<String> getAllRegisteredTables() {
        // A TreeSet removes duplicate names shared by many fonds and returns them sorted.
        Set<String> tables = new TreeSet<>();
        exportableTypesByFond.values().forEach(type -> tables.add(ExportUtil.tableNameFromExportable(type)));
        return tables;
    }

    public @NonNull List<Fond> getFondsByTableNameOrThrow(@NonNull String tableName) {
        // Several fonds may map to one table, so all matching keys are collected.
        List<Fond> fonds = exportableTypesByFond.entrySet().stream()
                .filter(entry -> ExportUtil.tableNameFromExportable(entry.getValue()).equals(tableName))
                .map(Map.Entry::getKey)
                .toList();
        // Throwing here spares callers an empty-list check.
        if (fonds.isEmpty()) {
            throw new IllegalArgumentException("Table '%s' does not exist".formatted(tableName));
        }
        return fonds;
    }

    public @NonNull Class<? extends ExportableRecord> getClassByTableNameOrThrow(@NonNull String tableName) {
        // The type of the first matching fond is used.
        return exportableTypesByFond.get(getFondsByTableNameOrThrow(tableName).getFirst());
    }

    /**
     * Záznamy fondu převedené na jeho typ (jedna tabulka); fond bez typu nedá nic.
     */
    public @NonNull List<ExportableResult> convertBatch(@NonNull Fond fond, @NonNull List<Record> records) {
        Class<? extends ExportableRecord> type = exportableTypesByFond.get(fond);
        // Returns nothing, rather than a table with no rows, for an unregistered fond or an empty
        // batch.
        if (type == null || records.isEmpty()) {
            return List.of();
        }
        List<ExportableRecord> exportables = records.stream().map(record -> convert(type, record)).toList();
        // A fond has one type, so the result holds at most one table.
        return List.of(new ExportableResult(ExportUtil.tableNameFromExportable(type), exportables));
    }

    private ExportableRecord convert(Class<? extends ExportableRecord> type, Record record) {
        // Components come in declaration order, which is the order of the canonical constructor's
        // parameters. The types array built from them therefore selects that constructor.
        RecordComponent[] components = type.getRecordComponents();
        Class<?>[] types = new Class<?>[components.length];
        Object[] values = new Object[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            ExportColumn column = components[i].getAnnotation(ExportColumn.class);
            // Every component needs @ExportColumn. One missing annotation fails the whole batch.
            if (column == null) {
                throw new IllegalStateException("Missing @ExportColumn on: " + components[i].getName());
            }
            values[i] = toType(fieldValue(record, column.field()), types[i]);
        }
        try {
            // Reflective failures are rethrown with the type and the record id.
            return type.getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create %s of record %s".formatted(type.getSimpleName(), record.getId()), e);
        }
    }

    /**
     * "rid" = id záznamu, "fond" = fond záznamu, "custom_last_modification_date" = čas poslední změny záznamu
     * (jak ho berou typy Cost a Revenue), "dNNN.x" = hodnota podpole. Hodnota se převede na typ složky
     * (pojmenovaný objekt do String jeho jménem); converterBean se nečte, žádný takový bean program nemá.
     */
    private @Nullable Object fieldValue(Record record, String field) {
        return switch (field) {
            case "rid" -> record.getId();
            case "fond" -> record.getFond();
            // Yields null when the loader has no time for the record.
            case "custom_last_modification_date" -> recordLastModificationDateLoader.apply(record.getId());
            default -> {
                // Accepts "d", then digits, a dot and one word character, as in "d1003.a". Forms
                // such as "d1003.ab" or "fond" fall through to the exception.
                if (!field.matches("d\\d+\\.\\w")) {
                    throw new IllegalStateException("Unsupported export field " + field);
                }
                String raw = record.query(field).getRaw();
                // A blank or missing subfield becomes null. Other values are trimmed, so " 12 "
                // becomes "12".
                yield raw == null || raw.isBlank() ? null : raw.trim();
            }
        };
    }

    private static @Nullable Object toType(@Nullable Object value, Class<?> type) {
        // Null, or a value already of the component's type, is returned unchanged.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            // Named objects become their name and everything else becomes its toString.
            return value instanceof Named named ? named.getName() : value.toString();
        }
        // The remaining types are parsed from text, and a parse failure throws a runtime exception
        // that aborts the batch.
        String text = value.toString();
        if (type == UUID.class) {
            return UUID.fromString(text);
        }
        if (type == Instant.class) {
            // Instant.parse needs ISO-8601 instant text that ends with a zone designator.
            return Instant.parse(text);
        }
        if (type == LocalDate.class) {
            // a date subfield's raw value is its label, yyyyMMdd; a text one may hold an ISO date
            return text.matches("\\d{8}") ? LocalDate.parse(text, RecordDetailConstants.RAW_LOCAL_DATE_FORMAT) : LocalDate.parse(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Boolean.class || type == boolean.class) {
            // Boolean.valueOf gives true only for "true" in any letter case, and false for any
            // other text.
            return Boolean.valueOf(text);
        }
        // A component type that none of the branches covers makes the conversion fail.
        throw new IllegalStateException("Unsupported export type " + type.getName());
    }

}
