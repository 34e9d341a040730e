package cz.sollania.portaro.loan.cancellation;

/**
 * Zda lze cekajici vypujcku (objednavku, rezervaci) zrusit.
 */
public record Cancelability(boolean cancelable) {

    public static Cancelability of(boolean cancelable) {
        return new Cancelability(cancelable);
    }
}
