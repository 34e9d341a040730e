/*
 * A menu entry with display text, an optional icon and an optional action, holding child entries
 * that callers append after construction. Whether it is shown is decided recursively: an entry
 * with no action is displayed only while at least one child is itself showable for the given
 * department and user. The static factories fill in common flag combinations and end in the full
 * constructor.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.intent.DefinedAction;
import cz.sollania.portaro.intent.GoToAction;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(onConstructor_={@ConstructorProperties({"enabled", "action", "text", "iconName", "userActionRequired", "requiresLoggedUser"})})
public class BasicMenuItem extends BasicIdentified<Serializable> implements MenuItem {

  protected static final boolean DEFAULT_REQUIRES_LOGIN = false;

  @Getter
  private final boolean enabled;
  @Getter
  private final DefinedAction action;

  // The getter returns this same mutable list, so the items added through addItem or addItems are
  // what isTerminal inspects.
  @Getter
  @NonNull
  private final List<MenuItem> items = new ArrayList<>();
  @Getter
  @NonNull
  private final Text text;
  @Getter
  private final String iconName;
  @Getter
  private final boolean userActionRequired;
  private final boolean requiresLoggedUser;

  public static BasicMenuItem enabledWithPath(Serializable id, Text text, String path, String iconName){
    // The flags are fixed to enabled, with neither a logged-in user nor a user action required;
    // the item's action navigates to the given path.
    return new BasicMenuItem(id, text, new GoToAction(path), false, true, false, iconName);
  }

  public static BasicMenuItem enabledWithoutPath(Serializable id, Text text, String iconName){
    // A null action makes visibility depend entirely on the children, as isShowable shows.
    return new BasicMenuItem(id, text, null, false, true, false, iconName);
  }

  public static BasicMenuItem withPath(Serializable id, Text text, String path, boolean requiresLoggedUser, boolean enabled, String iconName){
    return new BasicMenuItem(id, text, new GoToAction(path), requiresLoggedUser, enabled, false, iconName);
  }

  public static BasicMenuItem enabledWithPath(Serializable id, Text text, String path){
    // Overloads without an icon pass a null iconName.
    return enabledWithPath(id, text, path, null);
  }

  public static BasicMenuItem enabledWithoutPath(Serializable id, Text text){
    return enabledWithoutPath(id, text, null);
  }

  public static BasicMenuItem withPath(Serializable id, Text text, String path, boolean requiresLoggedUser, boolean enabled){
    return withPath(id, text, path, requiresLoggedUser, enabled, null);
  }

  public BasicMenuItem(Serializable id, @NonNull Text text, DefinedAction action, boolean requiresLoggedUser, boolean enabled, boolean userActionRequired, String iconName){
    super(id);
    this.enabled = enabled;
    this.text = text;
    this.action = action;
    this.requiresLoggedUser = requiresLoggedUser;
    this.iconName = iconName;
    this.userActionRequired = userActionRequired;
  }

  public void addItem(MenuItem item){
    this.items.add(item);
  }

  public void addItems(Collection<? extends MenuItem> items){
    this.items.addAll(items);
  }

  @Override
  public boolean isTerminal(Department department, UserAuthentication currentAuth){
    // An entry with no children counts as terminal, since noneMatch on an empty stream returns
    // true.
    return this.getItems().stream().noneMatch(subitem -> subitem.isShowable(department, currentAuth));
  }

  @Override
  public boolean requiresLoggedUser() {
    return this.requiresLoggedUser;
  }

  @Override
  public boolean isShowable(Department ctx, UserAuthentication currentAuth) {
    // For example, an enabled item with no action whose only two children are disabled is terminal
    // and so hidden; requiresLoggedUser is not consulted here.
    if (!this.isEnabled()) return false;
    if (this.action != null) return true;
    return !isTerminal(ctx, currentAuth);
  }
}
