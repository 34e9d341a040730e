package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.web.WebResolver;

/**
 * Resolves an url (e.g. the server url of the current department) from the http request.
 */
public interface UrlWebResolver extends WebResolver<String> {
}
