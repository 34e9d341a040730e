package cz.sollania.portaro.commons.object.repo;

/**
 * Repozitář, který umí načítat podle ID jak jako Optional, tak s výjimkou při nenalezení
 */
public interface ByIdOptLoadableRepository<ITEM, ID> extends Repository<ITEM, ID>, ByIdAndByIdOptLoadable<ITEM,ID> {
}
