package cz.sollania.portaro.auth.sidechannel;

import java.util.List;

import lombok.NonNull;

/**
 * Handles a sending of generated verification data.
 */
public interface VerificationDataSender {

    /**
     * Sends the given code and optionally URL
     * to the user.
     * @return the list of channels where the code has been sent
     */
    List<VerificationDataSendChannel> send(@NonNull VerificationDataSendCommand command);

}
