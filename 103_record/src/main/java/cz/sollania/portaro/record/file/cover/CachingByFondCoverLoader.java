/*
 * Serves a "universal" cover per fond. The cover bytes come from a subclass, are cached by fond,
 * and are wrapped by `coverFactory` for each record. A null load result is cached as well, so a
 * fond without data is not loaded again until `clearCache` is called.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class CachingByFondCoverLoader implements CoverLoader, CacheCleaner {

    @NonNull
    private final CoverFactory coverFactory;
    @NonNull
    private final Map<Fond, byte[]> customUniversalCoversDataForFonds = new HashMap<>();

    @Override
    public LoadedFile getCover(Record record, Department currentDepartment) {
        // The check and the load happen under one lock, so each fond is loaded at most once
        // between cache clears.
        synchronized (customUniversalCoversDataForFonds) {
            if (!customUniversalCoversDataForFonds.containsKey(record.getFond())) {
                byte[] bytes = loadCoverDataForFondAndDepartmentOrNull(record.getFond(), currentDepartment);
                customUniversalCoversDataForFonds.put(record.getFond(), bytes);
            }
        }
        byte[] coverDataByFond = customUniversalCoversDataForFonds.get(record.getFond());
        if (coverDataByFond != null) {
            return coverFactory.createUniversalCover(record, coverDataByFond);
        }
        // Records whose fond has no cover data get null.
        return null;
    }

    public void clearCache() {
        customUniversalCoversDataForFonds.clear();
    }

    protected abstract byte[] loadCoverDataForFondAndDepartmentOrNull(Fond fond, Department department);

}
