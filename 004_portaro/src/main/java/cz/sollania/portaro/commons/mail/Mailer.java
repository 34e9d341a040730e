/*
 * Contract for sending one mail of context type CTX, marked for bean validation.
 */
package cz.sollania.portaro.commons.mail;

import jakarta.validation.Valid;

public interface Mailer<CTX> {
    void send(@Valid Mail<CTX> mail);
}
