/*
 * Read-only endpoints under /api/exchange-exemplar-sets that list every exchange exemplar set from
 * a codebook or return a single set addressed by id.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.exemplar.exchangeset.ExchangeExemplarSet;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/exchange-exemplar-sets")
@ResponseBody
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class ExchangeExemplarSetApiController extends GenericApiController {

    @NonNull private final Codebook<ExchangeExemplarSet, Integer> exchangeExemplarSetLoader;

    /**
     * With no path of its own, this maps the base URL. Because no method is restricted, any HTTP
     * method returns the full list.
     */
    @RequestMapping
    public List<ExchangeExemplarSet> getAll() {
        return exchangeExemplarSetLoader.getAll();
    }

    /**
     * Spring converts the {id} path segment into an ExchangeExemplarSet before the method is
     * called, so the method just returns the converted object.
     */
    @RequestMapping("{id}")
    public ExchangeExemplarSet getById(@PathVariable("id") ExchangeExemplarSet exchangeExemplarSet) {
        return exchangeExemplarSet;
    }

}
