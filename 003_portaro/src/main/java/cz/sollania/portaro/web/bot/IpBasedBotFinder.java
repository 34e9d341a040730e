package cz.sollania.portaro.web.bot;

import cz.sollania.portaro.web.client.WebClientRequest;

import lombok.NonNull;

/**
 * Non-human (-1) for requests from the loopback address (monitoring, local scripts and services on
 * the server itself), otherwise unknown (0).
 */
public class IpBasedBotFinder implements BotProbabilityProvider {

    @Override
    public double getHumanProbability(@NonNull WebClientRequest clientRequest) {
        if (clientRequest.getIpAddress().isLoopback()) {
            return -1;
        }
        return 0;
    }
}
