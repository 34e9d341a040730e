package cz.sollania.portaro.web;

/**
 * Společný předek controllerů stránek (odpovědi jako ModelAndView).
 */
public abstract class GenericPageController extends GenericController {
}
