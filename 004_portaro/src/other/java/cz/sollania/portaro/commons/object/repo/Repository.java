package cz.sollania.portaro.commons.object.repo;

/**
 * Common interface (mixin) for all types of repositories
 *
 */
public interface Repository <
		E,
		ID
		> extends
		ByIdLoadable<E, ID>,
		Saver<E>,
		Deleter<E>
{
}
