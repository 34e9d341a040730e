package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.user.User;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Pozadavek ctenare na vypujceni dokumentu (objednavka, rezervace, MVS...).
 */
public interface LoanRequest {

    /**
     * Zadatel, u anonymniho pozadavku null.
     */
    @Nullable User getRequester();

    List<LoanRequestItem> getItems();
}
