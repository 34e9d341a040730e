package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.department.Department;

import org.springframework.security.core.Authentication;

/**
 * Pozadavek na prihlaseni (jeste neovereny), podany v danem oddeleni.
 */
public interface AuthenticationRequest<CREDENTIALS> extends Authentication {

    @Override
    CREDENTIALS getCredentials();

    /**
     * Oddeleni, v nemz se uzivatel prihlasuje.
     */
    Department getDepartment();
}
