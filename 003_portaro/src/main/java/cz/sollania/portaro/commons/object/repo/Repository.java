package cz.sollania.portaro.commons.object.repo;

/**
 * Rozhraní pro načítání, ukládání a mazání objektů podle identifikátoru.
 *
 * @param <E>  typ třídy, kterou rozhraní spravuje
 * @param <ID> typ identifikátoru objektů
 */
public interface Repository<E, ID>
        extends ByIdLoadable<E, ID>, Saver<E, E>, Deleter<E> {

}
