/*
 * One logout step: the controller calls each registered implementation with the request, response
 * and the authentication read before logout began.
 */
package cz.sollania.portaro.auth.logout;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface Logouter {

    void logout(HttpServletRequest request, HttpServletResponse response, CompositeSuccessAuthentication currentAuthentication);
}
