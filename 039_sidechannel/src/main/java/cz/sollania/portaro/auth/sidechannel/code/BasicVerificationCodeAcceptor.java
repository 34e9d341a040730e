/*
 * Checks a submitted code against the value stored under the command's request key. The stored
 * value must be the active user's id, a colon, then the code. The method throws
 * InvalidVerificationCodeException if there is no entry or it differs, and returns normally
 * otherwise.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BasicVerificationCodeAcceptor implements VerificationCodeAcceptor {

    @NonNull
    private final SingleValueRepository<String, String> verificationCodeRepository;

    @Override
    public void acceptCode(@NonNull VerificationCodeAcceptCommand command, @NonNull UserAuthentication currentAuth) {

        String requestKey = command.getRequestKey();
        Optional<String> persistedCode = verificationCodeRepository.restore(requestKey);
        if(persistedCode.isEmpty()) {
            throw new InvalidVerificationCodeException();
        }

        // For user id 42 and code "012345" the stored value must be exactly "42:012345", so a code
        // stored for another user fails here.
        if(!persistedCode.get().equals(currentAuth.getActiveUser().getId() + ":" + command.getSideChannelCode())) {
            throw new InvalidVerificationCodeException();
        }
    }
}
