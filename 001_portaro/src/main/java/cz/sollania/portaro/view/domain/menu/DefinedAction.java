package cz.sollania.portaro.view.domain.menu;

/**
 * Action of menu-like elements, used for navigation and general behavior.
 */
public interface DefinedAction {

}
