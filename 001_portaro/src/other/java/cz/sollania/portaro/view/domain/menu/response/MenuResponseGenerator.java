/*
 * Builds the menu tree sent to the view from domain MenuItems for one user and department.
 * generateMenu calls generateCommonMenu, which filters one level by the forbidden id list and by
 * each item's isShowable, then maps the remaining items through mapMenuItemToResponse. That method
 * recurses back into generateCommonMenu for non-terminal items, so the filtering applies at every
 * depth. Actions become response objects through three mappers, chosen by action type in
 * mapAction. When the provider allows it, a user menu is appended last.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.MappingConfig;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.FilteredList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.filter.BlacklistObjectFilter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.view.domain.menu.ActionRequestAction;
import cz.sollania.portaro.view.domain.menu.DefinedAction;
import cz.sollania.portaro.view.domain.menu.GoToAction;
import cz.sollania.portaro.view.domain.menu.MappedAction;
import cz.sollania.portaro.view.domain.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;
import org.springframework.lang.Nullable;

public class MenuResponseGenerator {

    /**
     * Type marker for the appended user menu entry; common items keep type null, which Jackson
     * then leaves out of the JSON.
     */
    private static final String USER_MENU_TYPE = "user";

    @NonNull
    private final String contextPath;

    /**
     * Read on every generateMenu call, so the user menu can be switched on or off without
     * rebuilding this generator.
     */
    @NonNull
    private final Provider<Boolean> generateUserMenuProvider;

    @NonNull
    private final RepresentableUserLoader representableUserLoader;

    /**
     * Item ids, compared as strings from toIdString, that are dropped at every menu level.
     */
    @NonNull
    private final List<String> forbiddenMenuItems;

    @NonNull
    private final ActionRequestMenuItemActionToResponseMapper actionRequestMenuItemActionToResponseMapper = Mappers.getMapper(ActionRequestMenuItemActionToResponseMapper.class);

    @NonNull
    private final GoToMenuItemActionToResponseMapper goToMenuItemActionToResponseMapper = Mappers.getMapper(GoToMenuItemActionToResponseMapper.class);

    @NonNull
    private final MappedMenuItemActionToResponseMapper mappedMenuItemActionToResponseMapper = Mappers.getMapper(MappedMenuItemActionToResponseMapper.class);

    public MenuResponseGenerator(@NonNull String contextPath, @NonNull Provider<Boolean> generateUserMenuProvider,
                                 @NonNull RepresentableUserLoader representableUserLoader,
                                 @NonNull List<String> forbiddenMenuItems) {
        this.contextPath = contextPath;
        this.generateUserMenuProvider = generateUserMenuProvider;
        this.representableUserLoader = representableUserLoader;
        this.forbiddenMenuItems = forbiddenMenuItems;
    }

    public List<MenuItemResponse> generateMenu(@NonNull List<MenuItem> menuItems, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {
        List<MenuItemResponse> menuItemResponses = generateCommonMenu(menuItems, currentAuth, currentDepartment);
        if (generateUserMenuProvider.get()) {
            MenuItemResponse userMenu = new MenuItemResponse();
            userMenu.setType(USER_MENU_TYPE);
            userMenu.setRequiresAuth(true);
            // Evided users get a submenu of an account link, one entry per switchable user, then
            // logout; with contextPath "/app" and active user id 5, the account path is
            // "/app/#!/users/5".
            if (currentAuth.isEvided()) {
                List<MenuItemResponse> userSubmenu = new ArrayList<>();
                userSubmenu.add(new MenuItemResponse("user-account", Texts.ofMessageCoded("konto.mojeKonto"), false, new GoToMenuItemActionResponse("%s/#!/users/%s".formatted(contextPath, currentAuth.getActiveUser().getId())), null, null));
                // A switchable user with id 7 becomes a "login-asx" entry pointing to
                // "/app/login/impersonate?user=7", with a message that takes the user's text as
                // its argument and requiresAuth set to true.
                getSwitchableUsers(currentAuth).map(user -> new MenuItemResponse("login-asx", Texts.ofMessageCodedWithLocalizedArgs("user.auth.LoginAsX", new Text[]{user.getText()}), true, new GoToMenuItemActionResponse("%s/login/impersonate?user=%s".formatted(contextPath, user.getId())), null, null)).forEach(userSubmenu::add);
                userSubmenu.add(new MenuItemResponse("logout", Texts.ofMessageCoded("login.odhlasit"), false, new GoToMenuItemActionResponse(contextPath + "/logout"), null, null));
                userMenu.setText(Texts.ofNativeOrEmpty(currentAuth.getActiveUser().getPrintableName()));
                userMenu.setSubmenu(userSubmenu);
            } else {
                // Non-evided users see only a login label with no submenu, so submenu is omitted
                // from the JSON.
                userMenu.setText(Texts.ofMessageCoded("login.menuLoginButton"));
            }
            menuItemResponses.add(userMenu);
        }
        return menuItemResponses;
    }

    /**
     * Takes a wildcard list so that submenus from getItems can recurse here. The blacklist runs
     * before isShowable, so a forbidden id hides the item and its whole subtree.
     */
    private List<MenuItemResponse> generateCommonMenu(@NonNull List<? extends MenuItem> menuItems, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {
        return new FilteredList<>(
                menuItems,
                new BlacklistObjectFilter<>(forbiddenMenuItems, item -> toIdString((MenuItem) item)))
                .stream()
                .filter(menuItem -> menuItem.isShowable(currentDepartment, currentAuth))
                .map(menuItem -> mapMenuItemToResponse(menuItem, currentAuth, currentDepartment))
                .collect(Collectors.toList());
    }

    /**
     * String.valueOf turns a numeric id such as 12 into "12" and a null id into "null", and that
     * string is what is matched against forbiddenMenuItems.
     */
    private static String toIdString(MenuItem source) {
        return String.valueOf(source.getId());
    }

    private MenuItemResponse mapMenuItemToResponse(@NonNull MenuItem menuItem, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {
        List<MenuItemResponse> submenu = null;
        // Terminal items get a null submenu, which is left out of the JSON, while non-terminal
        // items get a list that may be empty.
        if (!menuItem.isTerminal(currentDepartment, currentAuth)) {
            submenu = generateCommonMenu(menuItem.getItems(), currentAuth, currentDepartment);
        }
        // requiresAuth is true only when the item needs a logged user and the current user is not
        // evided, for example a login-required item shown to an anonymous visitor.
        return new MenuItemResponse(
                menuItem.getId(),
                menuItem.getText(),
                menuItem.requiresLoggedUser() && !currentAuth.isEvided(),
                mapAction(menuItem),
                null,
                submenu
        );
    }

    @Nullable
    private MenuItemActionResponse mapAction(@NonNull MenuItem menuItem) {
        DefinedAction action = menuItem.getAction();
        if (action == null) {
            return null;
        }
        // The checks run in this order and the first matching type wins; a new DefinedAction kind
        // needs a branch and a mapper here, or rendering throws.
        if (action instanceof ActionRequestAction actionRequestAction) {
            return actionRequestMenuItemActionToResponseMapper.map(actionRequestAction);
        } else if (action instanceof GoToAction goToAction) {
            return goToMenuItemActionToResponseMapper.map(goToAction);
        } else if (action instanceof MappedAction<?> mappedAction) {
            return mappedMenuItemActionToResponseMapper.map(mappedAction);
        } else {
            throw new UnsupportedOperationException("Menu item action %s is not supported".formatted(action));
        }
    }

    /**
     * Candidates are the authenticated user followed by all users representable by the active one,
     * minus the active user, deduplicated by equals. For example, authenticated A acting as active
     * B, with representable users [C, A], yields A, C.
     */
    private Stream<BasicUser> getSwitchableUsers(@NonNull UserAuthentication currentAuth) {
        User activeUser = currentAuth.getActiveUser();
        User authenticatedUser = currentAuth.getAuthenticatedUser();
        List<BasicUser> allRepresentableUsers = representableUserLoader.getAllRepresentableUsers(activeUser);
        return Stream.concat(Stream.of(authenticatedUser), allRepresentableUsers.stream())
                .filter(switchableUsers -> !activeUser.equals(switchableUsers))
                .distinct();
    }

    @Mapper(config = MappingConfig.class)
    interface ActionRequestMenuItemActionToResponseMapper {

        ActionRequestMenuItemActionResponse map(ActionRequestAction source);

    }

    @Mapper(config = MappingConfig.class)
    interface GoToMenuItemActionToResponseMapper {

        GoToMenuItemActionResponse map(GoToAction source);

    }

    @Mapper(config = MappingConfig.class)
    interface MappedMenuItemActionToResponseMapper {

        @Mapping(target = "params", source = "params")
        MappedMenuItemActionResponse<Object> map(MappedAction<?> source);

    }

}
