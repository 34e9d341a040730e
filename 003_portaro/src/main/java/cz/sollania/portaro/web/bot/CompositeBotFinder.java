package cz.sollania.portaro.web.bot;

import cz.sollania.portaro.web.client.WebClientRequest;

import java.util.List;

import lombok.NonNull;

/**
 * Adds up the human probabilities of all providers: the request is taken as coming from a human
 * unless the sum is negative (so an unknown request counts as human).
 */
public class CompositeBotFinder implements BotFinder {

    @NonNull
    private final List<BotProbabilityProvider> providers;

    public CompositeBotFinder(@NonNull BotProbabilityProvider... providers) {
        this.providers = List.of(providers);
    }

    @Override
    public boolean isProbablyHuman(@NonNull WebClientRequest clientRequest) {
        double humanProbability = providers.stream()
                .mapToDouble(provider -> provider.getHumanProbability(clientRequest))
                .sum();
        return humanProbability >= 0;
    }
}
