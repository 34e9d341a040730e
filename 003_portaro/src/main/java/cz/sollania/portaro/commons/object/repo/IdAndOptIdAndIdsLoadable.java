package cz.sollania.portaro.commons.object.repo;

/**
 * Combines by-id, optional by-id and batch by-ids loading in one type.
 */
public interface IdAndOptIdAndIdsLoadable<E, ID> extends ByIdAndByIdOptLoadable<E, ID>,
                                                         IdAndIdsLoadable<E, ID>
{
}
