/*
 * Models one node of a menu tree: an identified item with a label, an optional action, enable and
 * login flags, and a mutable list of child items. Static factories build the common shapes, and
 * addItem or addItems grow the tree after construction. Visibility is decided recursively:
 * isShowable on a node consults isTerminal, which asks each child's isShowable, so an item without
 * an action is shown only while at least one descendant would be.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.department.Department;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class BasicMenuItem extends BasicIdentified<Serializable> implements MenuItem {

    public static BasicMenuItem enabledWithPath(Serializable id, Text text, String path) {
        return new BasicMenuItem(id, text, new GoToAction(path), DEFAULT_REQUIRES_LOGIN, true);
    }

    public static BasicMenuItem enabledWithoutPath(Serializable id, Text text) {
        return new BasicMenuItem(id, text, null, DEFAULT_REQUIRES_LOGIN, true);
    }

    public static BasicMenuItem withPath(Serializable id, Text text, String path, boolean requiresLoggedUser, boolean enabled) {
        return new BasicMenuItem(id, text, new GoToAction(path), requiresLoggedUser, enabled);
    }

    /**
     * Shared defaults, also used by the menu loader when it builds its fixed items.
     */
    protected static final boolean DEFAULT_REQUIRES_LOGIN = false;
    protected static final boolean DEFAULT_ENABLED = true;

    @Getter
    private final boolean enabled;
    @Getter
    private final DefinedAction action;
    @Getter
    @NonNull
    private final List<MenuItem> items = new ArrayList<>();
    @Getter
    @NonNull
    private final Text text;
    /**
     * Only reported through requiresLoggedUser(); isShowable here does not read it.
     */
    private final boolean requiresLoggedUser;

    public BasicMenuItem(Serializable id, @NonNull Text text, DefinedAction action, boolean requiresLoggedUser, boolean enabled) {
        super(id);
        this.enabled = enabled;
        this.text = text;
        this.action = action;
        this.requiresLoggedUser = requiresLoggedUser;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void addItems(Collection<? extends MenuItem> items) {
        this.items.addAll(items);
    }

    @Override
    public boolean isTerminal(Department department, UserAuthentication currentAuth) {
        // An item with no children is terminal, and so is one whose children are all hidden.
        return getItems().stream()
                .noneMatch(subitem -> subitem.isShowable(department, currentAuth));
    }

    @Override
    public boolean requiresLoggedUser() {
        return requiresLoggedUser;
    }

    @Override
    public boolean isShowable(Department department, UserAuthentication currentAuth) {
        if (!isEnabled()) {
            return false;
        }
        // An item with its own action is shown even when none of its children is.
        if (action != null) {
            return true;
        }
        return !isTerminal(department, currentAuth);
    }

}
