/*
 * Adds lookups driven by a params modifier to the range-paged loader, and builds single-item
 * lookups on getContent: getMaxOne fails on more than one match, and getOne also fails when there
 * is none.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public interface ParameterizedSearchLoader<P extends SearchParams, ITEM> extends PageSearchLoader<P, ITEM, RangePaging> {

    List<ITEM> getContent(RangePaging paging, Consumer<P> paramsModifier);

    int getTotalElements(Consumer<P> paramsModifier);

    default Optional<ITEM> getMaxOne(Consumer<P> paramsModifier) throws MoreThanOneItemFoundException {
        // Two items are enough to tell zero, one and several matches apart; with three matches the
        // list holds two items and the exception is thrown.
        List<ITEM> content = getContent(RangePaging.forFirstTwo(), paramsModifier);
        if (content.size() > 1) {
            // The exception gets the class of the first loaded item and the params modifier.
            throw new MoreThanOneItemFoundException(content.get(0).getClass(), paramsModifier);
        }
        return ListUtil.firstOrEmptyOptional(content);
    }

    default ITEM getOne(Object desiredItemType, Consumer<P> paramsModifier) throws MoreThanOneItemFoundException, ItemNotFoundException {
        return getMaxOne(paramsModifier)
                .orElseThrow(() -> {
                    // A Class is shown by its simple name in the localized text; any other item
                    // type value is used as given.
                    Object userFriendlyItemType = desiredItemType instanceof Class<?> c ? c.getSimpleName() : desiredItemType;
                    Text text = Texts.ofNative("%s was not found with given parameters".formatted(userFriendlyItemType));

                    return new ItemNotFoundException(
                            desiredItemType,
                            paramsModifier,
                            "%s not found with params %s".formatted(desiredItemType, paramsModifier),
                            text
                    );
                });
    }
}
