/*
 * Combines both lookup styles so an implementation only has to supply findById. The default
 * getById unwraps its result and throws ItemNotFoundException when it is empty.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.ObjectUtil;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Spojení rozhraní {@link ByIdLoadable} a rozhraní {@link ByIdOptLoadable}
 */
public interface ByIdAndByIdOptLoadable<ITEM, ID> extends ByIdLoadable<ITEM, ID>, ByIdOptLoadable<ITEM, ID> {

    @Override
    default ITEM getById(@NonNull final ID id) throws ItemNotFoundException {
        return findById(id).orElseThrow(() -> new ItemNotFoundException(ObjectUtil.firstNotNull(getItemClass(), "<unknown>"), id));
    }

    /**
     * The default null makes getById report the item type as the text <unknown>.
     */
    default @Nullable Class<ITEM> getItemClass() {
        return null;
    }
}
