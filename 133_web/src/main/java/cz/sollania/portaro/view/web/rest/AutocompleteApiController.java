/*
 * Serves autocomplete values under /api/autocomplete: the path segment picks a loader group and an
 * optional infix query parameter narrows the values. search delegates to getList, which picks
 * either the infix lookup or the full group on AutocompleteByGroupLoader, then wraps the list
 * together with its size.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.autocomplete.AutocompleteByGroupLoader;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.search.SimpleListResult;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"autocompleteByGroupLoader"})))
@RequestMapping("/api/autocomplete")
@ResponseBody
public class AutocompleteApiController extends GenericApiController {

    @NonNull
    private final AutocompleteByGroupLoader autocompleteByGroupLoader;

    // The .* pattern lets the loader id take any characters within the segment, dots included.
    @RequestMapping("{loaderId:.*}")
    public SimpleListResult<? extends Valuable<String>> search(@PathVariable("loaderId") String loaderId, @RequestParam("infix") Optional<String> infix) {
        List<Valuable<String>> list = getList(loaderId, infix);
        // The total equals the list size because the whole list is returned at once, with no
        // paging.
        return new SimpleListResult<>(list.size(), list);
    }

    private List<Valuable<String>> getList(String loaderId, Optional<String> infix) {
        // When the infix parameter is absent from the request, the Optional is empty and the whole
        // group is returned.
        if (infix.isPresent()) {
            return autocompleteByGroupLoader.getAllByInfix(loaderId, infix.get());
        } else {
            return autocompleteByGroupLoader.getAll(loaderId);
        }
    }

}
