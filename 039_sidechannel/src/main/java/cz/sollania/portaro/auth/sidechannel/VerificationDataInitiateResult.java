package cz.sollania.portaro.auth.sidechannel;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Provides results of a data generation.
 */
@Value
public class VerificationDataInitiateResult {

    /**
     * A connection to the verification request generation.
     */
    @NonNull
    String requestKey;

    /**
     * The channels the data went out through, as reported by the senders.
     */
    @NonNull
    List<VerificationDataSendChannel> channels;

}
