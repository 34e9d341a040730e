package cz.sollania.portaro.web;

/**
 * Společný předek webových controllerů. Controllery nenesou @Controller: vytváří je konfigurace jako beany
 * a mapuje je RequestMappingSupportingWebMvcConfigurationSupport.
 */
public abstract class GenericController {
}
