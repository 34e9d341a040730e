package cz.sollania.portaro.loan.availability.capability;

/**
 * Žádost o meziknihovní výpůjčku (MVS) dokumentu z jiné knihovny.
 */
public record SeekingProvisionCapability() implements Capability {

    @Override
    public String getName() {
        return "seekingProvidability";
    }
}
