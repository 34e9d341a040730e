/*
 * Exposes GET /api/cpk/search, which hands the q parameter and the department resolved for the
 * current request to the contextual client's free-text search. The client's search result is
 * returned as the response body.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.model.CpkSearchResult;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/cpk")
@ResponseBody
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"contextualCpkClient"}))
public class CpkApiController extends GenericApiController {

    // Typed on Department, so the current department is the scope the client uses to look up its
    // base URL.
    @NonNull private final ContextualCpkClient<Department> contextualCpkClient;

    // q has no default and @RequestParam is required by default, so Spring rejects a request that
    // lacks it before this method runs.
    @GetMapping("/search")
    public CpkSearchResult search(@RequestParam("q") String q, @CurrentDepartment Department currentDepartment) {
        return contextualCpkClient.searchByQ(currentDepartment, q);
    }

}
