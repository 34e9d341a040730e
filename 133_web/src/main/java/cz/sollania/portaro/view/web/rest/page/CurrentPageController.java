/*
 * Serves two read-only endpoints for the department resolved from the request. The root endpoint
 * resolves the request's locale and passes department, locale and request to a page factory. The
 * menu endpoint resolves the caller's authentication and loads the department's login view and
 * menu items. It then builds a new MenuResponseGenerator on each call from the shared providers
 * and loaders, so the controller itself keeps no per-request state.
 */
package cz.sollania.portaro.view.web.rest.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.view.domain.CurrentPage;
import cz.sollania.portaro.view.domain.LoginView;
import cz.sollania.portaro.view.domain.menu.MenuItem;
import cz.sollania.portaro.view.domain.menu.response.MenuItemResponse;
import cz.sollania.portaro.view.domain.menu.response.MenuResponseGenerator;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.page.CurrentPageFactory;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.LocaleResolver;

@Hidden
@RequestMapping("/api/current-page-data")
@ResponseBody
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({
	"currentPageFactory",
	"localeResolver",
	"publicContextPath",
	"loginViewDepartmentedProvider",
	"representableUserLoader",
	"forbiddenMenuItems",
	"menuItemsAuthenticatedContextualProvider",
	"currentAuthWebResolver",
	"numberOfUserAttentionRequiringActionsProvider",
	"userLoader"
})})
public class CurrentPageController extends GenericApiController {

	@NonNull CurrentPageFactory<CurrentPage> currentPageFactory;
	@NonNull LocaleResolver localeResolver;
	// Read again on every menu request rather than once at construction.
	@NonNull Provider<@NonNull String> publicContextPath;
	@NonNull ContextualProvider<Department, LoginView> loginViewDepartmentedProvider;
	@NonNull RepresentableUserLoader representableUserLoader;
	// Resolved for the current department on each menu request and passed to the generator as its
	// forbidden list.
	@NonNull ContextualProvider<Department, List<String>> forbiddenMenuItems;
	@NonNull AuthenticatedContextualProvider<Department, List<MenuItem>> menuItemsAuthenticatedContextualProvider;
	@NonNull CurrentAuthWebResolver currentAuthWebResolver;
	// Passed to the generator unchanged; it maps a user, an authentication and a department to an
	// integer.
	@NonNull ContextualBiFunction<User, UserAuthentication, Department, Integer> numberOfUserAttentionRequiringActionsProvider;
	@NonNull UserByBasicUserLoader userLoader;

	@GetMapping
	public CurrentPage get(@CurrentDepartment Department ctx, HttpServletRequest request) {
		// The locale comes from the configured Spring LocaleResolver, so how it is found depends
		// on that resolver's type.
		Locale locale = localeResolver.resolveLocale(request);
		return currentPageFactory.create(ctx, locale, request);
	}

	@GetMapping("menu")
	public List<MenuItemResponse> getMenu(@CurrentDepartment Department ctx, HttpServletRequest request) {

		// The authentication is resolved from the raw request here. The same object feeds both the
		// menu-item provider and generateMenu, so both see one user.
		UserAuthentication currentAuth = currentAuthWebResolver.resolve(request);
		LoginView loginView = loginViewDepartmentedProvider.getOn(ctx);
		List<MenuItem> menuItems = menuItemsAuthenticatedContextualProvider.getOn(currentAuth, ctx);

		// A generator is built per request because its supplier and forbidden list depend on the
		// current department. The supplier answers true only when that department's login view is
		// not administration-only.
		return new MenuResponseGenerator(
			StringUtil.notNullString(publicContextPath.get()),
			() -> !loginView.isForAdministrationOnly(),
			representableUserLoader,
			forbiddenMenuItems.getOn(ctx),
			numberOfUserAttentionRequiringActionsProvider,
			userLoader)
			.generateMenu(menuItems, currentAuth, ctx);
	}

}
