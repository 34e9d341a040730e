/*
 * Tries a list of cover loaders in their given order and returns the first cover that is not null.
 * If a loader throws CoverSearchException while throwExceptions is true (the default), that
 * exception ends the search at once. Otherwise the failure is logged at info level and the next
 * loader is tried. If no loader yields a cover, a CoverSearchException is thrown with this
 * loader's service name and the reason "noCover".
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.RichRecord;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MultiLoaderCoverLoader implements NamedCoverLoader {

    @Getter
    private final String serviceName;
    private final CoverLoader[] loaders;
    @Setter
    private boolean throwExceptions = true;


    public MultiLoaderCoverLoader(String serviceName, CoverLoader... loaders) {
        this.serviceName = serviceName;
        this.loaders = loaders;
    }


    public MultiLoaderCoverLoader(String serviceName, List<? extends CoverLoader> loaders) {
        this.serviceName = serviceName;
        this.loaders = loaders.toArray(new CoverLoader[0]);
    }


    @Override
    public LoadedFile getCover(RichRecord record, Department currentDepartment) throws CoverSearchException {
        for (CoverLoader loader : loaders) {
            try {
                LoadedFile cover = loader.getCover(record, currentDepartment);
                // A null result counts as no cover, so the search moves on to the next loader.
                if (cover != null) {
                    return cover;
                }
            } catch (CoverSearchException e) {
                if (throwExceptions) {
                    throw e;
                }
                log.info("Cannot load cover by {}", loader.getClass().getSimpleName(), e);
            }
        }
        throw new CoverSearchException(record, serviceName, "noCover");
    }

}
