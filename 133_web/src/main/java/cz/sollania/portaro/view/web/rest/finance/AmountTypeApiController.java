/*
 * Returns every amount type from the injected loader as the response body for requests to
 * /api/amount-types.
 */
package cz.sollania.portaro.view.web.rest.finance;

import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping("/api/amount-types")
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AmountTypeApiController extends GenericApiController {

    @NonNull
    @SuppressWarnings("unused")
    AmountTypeLoader amountTypeLoader;

    /**
     * No HTTP method is set, so any method on the base path reaches this handler.
     */
    @RequestMapping
    public List<AmountType> getAll() {
        return amountTypeLoader.getAll();
    }
}
