package cz.sollania.portaro.auth;

/**
 * Jak duveryhodne bylo prihlaseni overeno; hodnoty jsou serazeny od nejhorsi po nejlepsi.
 */
public enum Authenticity {

    /**
     * Neovereno (anonymni uzivatel).
     */
    NONE,

    /**
     * Jeden verejne znamy faktor (napr. cislo prukazu).
     */
    ONE_PUBLIC_FACTOR,

    /**
     * Uzivatel se prave sam zaregistroval.
     */
    OF_NEWLY_REGISTERED,

    /**
     * Jeden faktor, ktery je nejspis duverny (napr. token z odkazu).
     */
    ONE_PROBABLY_CONFIDENTAL_FACTOR,

    /**
     * Jeden duverny faktor (napr. heslo).
     */
    ONE_CONFIDENTAL_FACTOR,

    /**
     * Overeni vnejsim poskytovatelem identity: alespon jeden duverny faktor, mozna vice.
     */
    ONE_CONFIDENTAL_FACTOR_OR_BETTER,

    /**
     * Dva faktory.
     */
    TWO_ANY_FACTORS,

    /**
     * Prihlaseni vytvorene samotnym systemem (neoveruje se).
     */
    ABSOLUTE;

    public boolean isWorseThan(Authenticity other) {
        return compareTo(other) < 0;
    }

    public boolean isEqualOrWorseThan(Authenticity other) {
        return compareTo(other) <= 0;
    }

    public boolean isAtLeast(Authenticity other) {
        return compareTo(other) >= 0;
    }
}
