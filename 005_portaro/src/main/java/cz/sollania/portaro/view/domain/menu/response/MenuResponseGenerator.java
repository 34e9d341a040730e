/*
 * Builds the menu response tree for one authentication and department. generateMenu starts with
 * the common items from generateCommonMenu, which calls mapMenuItemToResponse, which in turn calls
 * generateCommonMenu again for child items. In this way, filtering and mapping repeat at every
 * level of the tree. mapAction converts each item's action through one of three mapper interfaces,
 * chosen by the action's type. When generateUserMenuProvider yields true, a user menu is added at
 * the end of the list; it holds account, user-switch and logout entries, or only a login button.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.MappingConfig;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.FilteredList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.filter.BlacklistObjectFilter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.intent.DefinedAction;
import cz.sollania.portaro.intent.GoToAction;
import cz.sollania.portaro.intent.MappedAction;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.view.domain.menu.ActionRequestAction;
import cz.sollania.portaro.view.domain.menu.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class MenuResponseGenerator {

    private static final String USER_MENU_TYPE = "user";

    @NonNull
    private final String contextPath;
    @NonNull
    private final Provider<Boolean> generateUserMenuProvider;
    @NonNull
    private final RepresentableUserLoader representableUserLoader;
    @NonNull
    private final List<String> forbiddenMenuItems;
    /**
     * Returns a count of actions that need the user's attention. Any count above zero sets the
     * userActionRequired flag on the user menu.
     */
    @NonNull
    private final ContextualBiFunction<User, UserAuthentication, Department, Integer> numberOfUserAttentionRequiringActionsProvider;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final GoToMenuItemActionToResponseMapper goToMenuItemActionToResponseMapper = Mappers.getMapper(GoToMenuItemActionToResponseMapper.class);
    @NonNull
    private final MappedMenuItemActionToResponseMapper mappedMenuItemActionToResponseMapper = Mappers.getMapper(MappedMenuItemActionToResponseMapper.class);
    @NonNull
    private final ActionRequestMenuItemActionToResponseMapper actionRequestMenuItemActionToResponseMapper = Mappers.getMapper(ActionRequestMenuItemActionToResponseMapper.class);

    /**
     * The common items keep their input order, and the user menu, when generated, is always the
     * last element.
     */
    public List<MenuItemResponse> generateMenu(@NonNull List<MenuItem> menuItems,
                                               @NonNull UserAuthentication currentAuth,
                                               @NonNull Department ctx) {
        List<MenuItemResponse> menuItemResponses = generateCommonMenu(menuItems, currentAuth, ctx);
        // The provider is asked on each call, so the user menu can be switched on or off without
        // creating a new generator.
        if (generateUserMenuProvider.get()) {
            MenuItemResponse userMenu = new MenuItemResponse();
            userMenu.setType(USER_MENU_TYPE);
            userMenu.setRequiresAuth(true);
            // This is computed before the isEvided branch, so both branches set the flag. In the
            // first branch, the same value is also passed to the account item.
            boolean userActionRequired = isUserActionRequired(currentAuth, ctx);
            userMenu.setUserActionRequired(userActionRequired);
            // When isEvided is true, the menu gets a submenu and the user's name as its text.
            // Otherwise it shows only the login button text and has no submenu, so the submenu is
            // left out of the JSON.
            if (currentAuth.isEvided()) {
                List<MenuItemResponse> userSubmenu = new ArrayList<>();
                // For contextPath "/app" and active user id 42, the account link is
                // "/app/#!/users/42".
                userSubmenu.add(new MenuItemResponse("user-account",
                        Texts.ofMessageCoded("konto.mojeKonto"),
                        false,
                        new GoToMenuItemActionResponse("%s/#!/users/%s".formatted(contextPath, currentAuth.getActiveUser().getId())),
                        null,
                        null,
                        null,
                        userActionRequired));
                // One "login-asx" entry is added per switchable user, placed between the account
                // and logout entries. For example, user id 7 gives
                // "/app/login/impersonate?user=7". These entries set requiresAuth to true.
                getSwitchableUsers(currentAuth)
                        .map(user -> new MenuItemResponse("login-asx",
                                Texts.ofMessageCodedWithLocalizedArgs("user.auth.LoginAsX", user.getText()),
                                true,
                                new GoToMenuItemActionResponse("%s/login/impersonate?user=%s".formatted(contextPath, user.getId())),
                                null,
                                null,
                                null,
                                false))
                        .forEach(userSubmenu::add);
                userSubmenu.add(new MenuItemResponse("logout",
                        Texts.ofMessageCoded("login.odhlasit"),
                        false,
                        new GoToMenuItemActionResponse(contextPath + "/logout"),
                        null,
                        null,
                        null,
                        false));
                // The display text comes from a user that the loader looks up by the active user's
                // id alone.
                userMenu.setText(userLoader.getUser(new BasicUserImpl(currentAuth.getActiveUser().getId(), null)).getText());
                userMenu.setSubmenu(userSubmenu);
            } else {
                userMenu.setText(Texts.ofMessageCoded("login.menuLoginButton"));
            }
            // This adds to the list returned by generateCommonMenu, so the user menu is always
            // placed after the common items.
            menuItemResponses.add(userMenu);
        }
        return menuItemResponses;
    }

    /**
     * The user is first loaded from the active user, and the attention count is then taken for
     * that user, the authentication and the department.
     */
    private boolean isUserActionRequired(@NonNull UserAuthentication currentAuth, Department ctx) {
        return numberOfUserAttentionRequiringActionsProvider.getOn(userLoader.getUser(currentAuth.getActiveUser()), currentAuth, ctx) > 0;
    }

    /**
     * Runs three steps in order: the blacklist, then isShowable, then mapping. After mapping, it
     * drops a response that has no action and a non-null but empty submenu. A terminal item has a
     * null submenu, so it stays even without an action. A non-terminal item with no action whose
     * children were all filtered out is removed. Because this runs at each level of the recursion,
     * a branch that ends up empty is pruned from the bottom up. The input is copied into a new
     * ArrayList before filtering.
     */
    private List<MenuItemResponse> generateCommonMenu(@NonNull List<? extends MenuItem> menuItems,
                                                      @NonNull UserAuthentication currentAuth,
                                                      @NonNull Department currentDepartment) {
        // forbidden items are matched by the string form of their id
        return new FilteredList<MenuItem>(new ArrayList<>(menuItems), new BlacklistObjectFilter<>(forbiddenMenuItems, mi -> String.valueOf(mi.getId())))
                .stream()
                .filter(menuItem -> menuItem.isShowable(currentDepartment, currentAuth))
                .map(menuItem -> mapMenuItemToResponse(menuItem, currentAuth, currentDepartment))
                .filter(response -> response.getAction() != null || response.getSubmenu() == null || !response.getSubmenu().isEmpty())
                .collect(Collectors.toList());
    }

    private MenuItemResponse mapMenuItemToResponse(@NonNull MenuItem menuItem,
                                                   @NonNull UserAuthentication currentAuth,
                                                   @NonNull Department currentDepartment) {
        List<MenuItemResponse> submenu = null;
        // A submenu is built only for non-terminal items, and only then are their children read.
        if (!menuItem.isTerminal(currentDepartment, currentAuth)) {
            submenu = generateCommonMenu(menuItem.getItems(), currentAuth, currentDepartment);
        }

        // requiresAuth is true only when the item needs a logged user and the authentication is
        // not evided. The type is left null. The item's own icon name takes priority over the
        // id-based map.
        return new MenuItemResponse(menuItem.getId(),
                menuItem.getText(),
                menuItem.requiresLoggedUser() && !currentAuth.isEvided(),
                mapAction(menuItem),
                null,
                submenu,
                menuItem.getIconName() == null
                        ? MenuItemIconMapper.getMenuItemIcon((Serializable) menuItem.getId())
                        : menuItem.getIconName(),
                menuItem.isUserActionRequired());
    }

    @Nullable
    private MenuItemActionResponse mapAction(@NonNull MenuItem menuItem) {
        // Switching on a null action is allowed only because of the explicit case null; without
        // it, the switch would throw NullPointerException.
        DefinedAction action = menuItem.getAction();
        return switch (action) {
            case null -> null;
            case GoToAction goToAction -> goToMenuItemActionToResponseMapper.map(goToAction);
            case MappedAction<?> mappedAction -> mappedMenuItemActionToResponseMapper.map(mappedAction);
            case ActionRequestAction actionRequestAction -> actionRequestMenuItemActionToResponseMapper.map(actionRequestAction);
            // Any DefinedAction other than the three handled kinds makes building the whole menu
            // fail with this exception.
            default -> throw new UnsupportedOperationException("Menu item action %s is not supported".formatted(action));
        };
    }

    /**
     * Lists the users that the current session can switch to: the authenticated user plus everyone
     * the active user may represent, minus the active user. For example, suppose A is
     * authenticated, is acting as B, and B's representable users are A and C. The stream is then
     * A, A, C; B is removed, and distinct keeps A and C in that order.
     */
    private Stream<BasicUser> getSwitchableUsers(@NonNull UserAuthentication currentAuth) {
        BasicUser activeUser = currentAuth.getActiveUser();
        AuthableUser authenticatedUser = currentAuth.getAuthenticatedUser();

        List<BasicUser> allRepresentableUsers = representableUserLoader.getAllRepresentableUsers(activeUser);

        // The authenticated user comes first, so it leads the switch entries. Duplicates are
        // removed by equals.
        return Stream.concat(Stream.of(authenticatedUser), allRepresentableUsers.stream())
                .filter(switchableUsers -> !activeUser.equals(switchableUsers))
                .distinct();
    }

    /**
     * Maps a GoToAction to a GoToMenuItemActionResponse.
     */
    @Mapper(config = MappingConfig.class)
    interface GoToMenuItemActionToResponseMapper {

        GoToMenuItemActionResponse map(GoToAction source);

    }

    @Mapper(config = MappingConfig.class)
    interface MappedMenuItemActionToResponseMapper {

        /**
         * Maps params and actionType onto the two components of the response record.
         */
        @Mapping(target = "params", source = "params")
        MappedMenuItemActionResponse<Object> map(MappedAction<?> source);

    }

    /**
     * Maps an ActionRequestAction to its response, for the third case in mapAction.
     */
    @Mapper(config = MappingConfig.class)
    interface ActionRequestMenuItemActionToResponseMapper {

        ActionRequestMenuItemActionResponse map(ActionRequestAction source);

    }

}
