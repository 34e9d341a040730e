/*
 * Exposes named page-data providers at /api/page-data/{pageDataName}. The path name is looked up
 * in an injected map, and the provider found there is applied to the caller's authentication and
 * the current department. Its result becomes the response body.
 */
package cz.sollania.portaro.view.web.rest.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.beans.ConstructorProperties;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/page-data")
@ResponseBody
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("pageDataProviders"))
public class PageDataApiController extends GenericApiController {

	/**
	 * Keys are matched exactly against the path segment. Values may return any type, and Spring
	 * serializes that result as the body.
	 */
	@NonNull Map<String, ContextualFunction<UserAuthentication, Department, ?>> pageDataProviders;

	@GetMapping("{pageDataName}")
	public Object get(@PathVariable("pageDataName") String pageDataName, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
		// The provider receives the authentication first and the department second, matching the
		// ContextualFunction type parameters.
		return pageDataProviders.get(pageDataName)
				.getOn(currentAuth, ctx);
	}

}
