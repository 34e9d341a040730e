/*
 * Keeps every sent verification code in an in-memory list so the latest one can be read back.
 * Links are not stored, and each send reports MEMORY as its channel.
 */
package cz.sollania.portaro.auth.sidechannel;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class ToMemoryVerificationDataSender
    implements VerificationDataSender {

    @NonNull
    private final List<String> codes = new ArrayList<>();

    public String getLastCode() {
        // Throws IndexOutOfBoundsException if no code has been sent yet.
        return codes.get(codes.size() - 1);
    }

    @Override
    public List<VerificationDataSendChannel> send(@NonNull VerificationDataSendCommand command) {
        codes.add(command.getSideChannelCode());

        return List.of(VerificationDataSendChannel.MEMORY);
    }

}
