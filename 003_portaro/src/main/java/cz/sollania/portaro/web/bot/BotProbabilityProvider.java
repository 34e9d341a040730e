package cz.sollania.portaro.web.bot;

import cz.sollania.portaro.web.client.WebClientRequest;

import lombok.NonNull;

/**
 * How likely the request comes from a human: 1.0 surely a human, -1.0 surely a bot, 0.0 unknown.
 */
public interface BotProbabilityProvider {

    double getHumanProbability(@NonNull WebClientRequest clientRequest);
}
