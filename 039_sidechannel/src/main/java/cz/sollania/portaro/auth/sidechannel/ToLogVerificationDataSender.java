/*
 * Writes the verification code and link to the application log at info level instead of delivering
 * them to the user. Each call reports LOG as its only channel.
 */
package cz.sollania.portaro.auth.sidechannel;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@NoArgsConstructor
@Slf4j
public class ToLogVerificationDataSender
    implements VerificationDataSender {

    @Override
    public List<VerificationDataSendChannel> send(@NonNull final VerificationDataSendCommand command) {
        final var message = "Side-channel verification data\n"
            + "========================================\n"
            + "=========== CODE %s ================\n"
            + "=========== LINK %s ================\n"
            + "========================================\n";

        // The link's URL is written only when the link is enabled; otherwise "-none-" appears in
        // its place.
        log.info(message.formatted(
            command.getSideChannelCode(),
            command.getSideChannelLink().isEnabled()
                ? command.getSideChannelLink().getUrl()
                : "-none-"
        ));

        return List.of(VerificationDataSendChannel.LOG);
    }

}
