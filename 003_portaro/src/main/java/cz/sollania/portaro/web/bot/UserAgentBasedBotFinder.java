package cz.sollania.portaro.web.bot;

import cz.sollania.portaro.matcher.Matcher;
import cz.sollania.portaro.web.client.WebClientRequest;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Non-human (-1) when the User-Agent header matches one of the bot matchers or is missing,
 * otherwise unknown (0).
 */
@RequiredArgsConstructor
public class UserAgentBasedBotFinder implements BotProbabilityProvider {

    @NonNull
    private final List<? extends Matcher<String>> botUserAgentMatchers;

    @Override
    public double getHumanProbability(@NonNull WebClientRequest clientRequest) {
        String userAgent = clientRequest.getUserAgent();
        // Browsers always send a User-Agent, so a request without it comes from a program.
        if (userAgent == null) {
            return -1;
        }
        if (botUserAgentMatchers.stream().anyMatch(matcher -> matcher.matches(userAgent))) {
            return -1;
        }
        return 0;
    }
}
