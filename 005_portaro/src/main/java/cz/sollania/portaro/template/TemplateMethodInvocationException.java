/*
 * Unchecked error for a method called from a template that failed. Its message names the template
 * and gives the message of the cause.
 */
package cz.sollania.portaro.template;

/**
 * Metoda volaná ze šablony selhala.
 */
public class TemplateMethodInvocationException extends RuntimeException {

    public TemplateMethodInvocationException(String templateName, Throwable cause) {
        super("Template %s: %s".formatted(templateName, cause.getMessage()), cause);
    }
}
