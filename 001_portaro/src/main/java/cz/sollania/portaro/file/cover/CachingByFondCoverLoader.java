/*
 * Caches one cover image per fond, loaded by the subclass, and turns it into a universal cover for
 * any record of that fond. The map is filled once per fond under a lock and emptied by clearCache.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class CachingByFondCoverLoader implements CoverLoader, CacheCleaner {

    @NonNull
    private final Map<Fond, byte[]> customUniversalCoversDataForFonds = new HashMap<>();

    @Override
    public LoadedFile getCover(RichRecord record, Department currentDepartment) {
        synchronized (customUniversalCoversDataForFonds) {
            // Using containsKey rather than a null check means a fond with no cover is cached as
            // null too. The subclass is not asked about it again until clearCache runs.
            if (!customUniversalCoversDataForFonds.containsKey(record.getFond())) {
                byte[] bytes = loadCoverDataForFondAndDepartmentOrNull(record.getFond(), currentDepartment);
                customUniversalCoversDataForFonds.put(record.getFond(), bytes);
            }
        }
        byte[] coverDataByFond = customUniversalCoversDataForFonds.get(record.getFond());
        if (coverDataByFond != null) {
            return CoverFactory.createUniversalCover(record, coverDataByFond);
        }
        return null;
    }

    protected abstract byte[] loadCoverDataForFondAndDepartmentOrNull(Fond fond, Department currentDepartment);

    @Override
    public void clearCache() {
        customUniversalCoversDataForFonds.clear();
    }

}
