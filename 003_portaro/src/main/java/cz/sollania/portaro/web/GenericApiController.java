package cz.sollania.portaro.web;

/**
 * Společný předek controllerů REST API (odpovědi jako @ResponseBody).
 */
public abstract class GenericApiController extends GenericController {
}
