package cz.sollania.portaro.loan.availability.capability;

/**
 * Žádost o výpůjčku e-mailem knihovně.
 */
public record MailRequestability() implements Capability {

    @Override
    public String getName() {
        return "mailRequestability";
    }
}
