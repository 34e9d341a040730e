package cz.sollania.portaro.pops.agreement;

public interface AgreementDeconfirmer {

    // rušení provedeného potvrzení dodací smlouvy
    void deconfirm(AgreementDeconfirmationCommand command);

    /**
     * An implementation that does nothing, for setups where confirmations are never revoked.
     */
    AgreementDeconfirmer NOOP = command -> { };

}
