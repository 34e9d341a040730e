/*
 * Decides whether a web client request is treated as coming from a human.
 */
package cz.sollania.portaro.web.bot;

import cz.sollania.portaro.web.client.WebClientRequest;

import lombok.NonNull;

public interface BotFinder {

    boolean isProbablyHuman(@NonNull WebClientRequest clientRequest);
}
