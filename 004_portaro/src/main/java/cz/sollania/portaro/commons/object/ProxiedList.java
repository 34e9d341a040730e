package cz.sollania.portaro.commons.object;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Seznam, který každou operaci deleguje na seznam vrácený metodou {@link #getList()}.
 */
public abstract class ProxiedList<E> extends AbstractList<E> {

    protected abstract List<E> getList();

    @Override
    public E get(int index) {
        return getList().get(index);
    }

    @Override
    public int size() {
        return getList().size();
    }

    @Override
    public Iterator<E> iterator() {
        return getList().iterator();
    }
}
