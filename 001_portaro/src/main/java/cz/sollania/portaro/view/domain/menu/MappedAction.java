package cz.sollania.portaro.view.domain.menu;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Action identified by its type name and carrying optional params.
 *
 * @param actionType the name of action, which is mapped to some handler
 * @param params     the params of the mapped action
 * @param <E>         the type of the mapped action params
 */
public record MappedAction<E>(@NonNull String actionType, @Nullable E params) implements DefinedAction {
}
