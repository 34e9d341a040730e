package cz.sollania.portaro.loan;

/**
 * Nastaveni vypujcek platne pro oddeleni.
 */
public interface LoanSetting {

    /**
     * Zda jsou vypujcky v oddeleni zapnute.
     */
    boolean isEnabled();

    /**
     * Typ objednavani (ini LOAN/ORDERING_TYPE).
     */
    Integer getOrderingType();

    /**
     * Typ rezervovani (ini LOAN/RESERVING_TYPE).
     */
    Integer getReservingType();
}
