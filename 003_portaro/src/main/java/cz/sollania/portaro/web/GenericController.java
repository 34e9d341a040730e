package cz.sollania.portaro.web;

import cz.sollania.portaro.security.SecurityManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Společný předek webových controllerů. Controllery nenesou @Controller: vytváří je konfigurace jako beany
 * a mapuje je RequestMappingSupportingWebMvcConfigurationSupport.
 */
public abstract class GenericController {

    /**
     * Kontrola opravneni v akcich controlleru; doplni ji Spring (controllery ji neprebiraji konstruktorem).
     */
    @Autowired
    protected SecurityManager securityManager;
}
