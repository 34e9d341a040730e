/*
 * Chains several cover loaders under one service name and returns the first non-null cover in list
 * order. By default a CoverSearchException from any loader ends the chain at once. After
 * setThrowExceptions(false) such an exception is logged and the next loader is tried. If no loader
 * yields a cover, a "noCover" exception carrying this loader's own service name is thrown.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MultiLoaderCoverLoader implements NamedCoverLoader {

    @Getter
    private final String serviceName;
    private final List<? extends CoverLoader> loaders;
    private boolean throwExceptions = true;

    public MultiLoaderCoverLoader(String serviceName, CoverLoader... loaders) {
        this.serviceName = serviceName;
        // List.of rejects null loaders and gives an unmodifiable list.
        this.loaders = List.of(loaders);
    }

    public MultiLoaderCoverLoader(String serviceName, List<? extends CoverLoader> loaders) {
        this.serviceName = serviceName;
        // The list is kept as passed, so the caller can still change it; getCover copies it on
        // each call.
        this.loaders = loaders;
    }

    public void setThrowExceptions(boolean throwExceptions) {
        this.throwExceptions = throwExceptions;
    }

    @Override
    public LoadedFile getCover(Record record, Department currentDepartment) throws CoverSearchException {
        // Taken on each call, so the loop runs over a fixed list; List.copyOf throws if the list
        // holds a null loader.
        List<? extends CoverLoader> loaderCopy = List.copyOf(loaders);
        for (CoverLoader loader : loaderCopy) {
            try {
                LoadedFile c = loader.getCover(record, currentDepartment);
                // A loader that returns null counts as having no cover and the next one is tried,
                // even when throwExceptions is true.
                if (c != null) {
                    return c;
                }
            } catch (CoverSearchException e) {
                if (throwExceptions) {
                    throw e;
                }
                log.info("Cannot load cover by {}", loader.getClass().getSimpleName(), e);
            }
        }
        throw new CoverSearchException(serviceName, "noCover");
    }

}
