/*
 * Creates a fresh verification code and stores it, bound to the user's id, under a key issued by
 * the repository. It then builds a verification link and hands both the code and the link to the
 * sender. The result carries only the repository key and the channels that actually sent, so the
 * caller can later find the stored pair without ever holding the code.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.auth.sidechannel.code.VerificationCodeGenerator;
import cz.sollania.portaro.auth.sidechannel.link.VerificationLinkGenerator;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.web.EnablableUrl;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DelegatingVerificationDataInitiator implements VerificationDataInitiator {

    @NonNull private final VerificationCodeGenerator verificationCodeGenerator;
    @NonNull
    private final SingleValueRepository<String, String> verificationCodeRepository;
    @NonNull
    private final VerificationLinkGenerator verificationLinkGenerator;
    
    @NonNull private final VerificationDataSender verificationDataSender;

    @Override
    public synchronized VerificationDataInitiateResult initiate(@NonNull final BasicUser user,
                                                                @NonNull final Department currentDepartment) {
        final String sideChannelCode = verificationCodeGenerator.generate();
        // The stored value joins the user id and the code, so the code is checked against its
        // owner. For example, user 42 with code 123456 stores "42:123456".
        final String requestKey = verificationCodeRepository.store(user.getId() + ":" + sideChannelCode);
        final EnablableUrl sideChannelLink = verificationLinkGenerator.createLink(user, currentDepartment);

        // An empty channel list means the code was stored but nothing delivered it.
        final List<VerificationDataSendChannel> channels = verificationDataSender.send(new VerificationDataSendCommand(
                user,
                currentDepartment,
                sideChannelCode,
                sideChannelLink
        ));

        return new VerificationDataInitiateResult(requestKey, channels);
    }

}
