/*
 * Builds search forms for the query parameters of a GET request. It requires that 'type' and
 * 'kind' are present and not null, then passes them, the optional subkind, the whole parameter
 * map, the current department, the caller's authentication and the locale to SearchFormFactory,
 * which produces the forms. No state is kept between requests.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class FormApiController extends GenericApiController {

    @NonNull
    private final SearchFormFactory searchFormFactory;

    @GetMapping("/api/forms")
    public List<Form> createSearchForms(MapBackedParams customParams,
                                        @CurrentDepartment Department currentDepartment,
                                        UserAuthentication currentAuth,
                                        Locale locale) {
        // Both checks run before the factory is called, and the message includes every received
        // parameter to show what the caller did send.
        if (!customParams.hasNotNull(CoreSearchParams.TYPE)) {
            throw new IllegalStateException("Called /api/forms without 'type' query parameter (all params: %s)".formatted(customParams));
        }
        if (!customParams.hasNotNull(CoreSearchParams.KIND)) {
            throw new IllegalStateException("Called /api/forms without 'kind' query parameter (all params: %s)".formatted(customParams));
        }
        // Subkind is not checked above, so it may be missing; it is passed through
        // ListUtil.notNullList just like kind, while the full map still goes along for any other
        // parameters the factory reads.
        return searchFormFactory.createForms(customParams.get(CoreSearchParams.TYPE),
                ListUtil.notNullList(customParams.get(CoreSearchParams.KIND)),
                ListUtil.notNullList(customParams.get(CoreSearchParams.SUBKIND)),
                customParams,
                currentDepartment,
                currentAuth,
                locale);
    }

}
