package cz.sollania.portaro.loan;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * Stav vypujcky. Aktivni stavy odpovidaji sloupci vypuc2.cis_reze: 0 = vypujceno, 1-50 = poradi v
 * poradniku (rezervace ve fronte), 51-54 = objednavky a rezervace pred vyzvednutim. RETURNED je
 * vracena vypujcka (vyplnene dat_vr), tzv. relikt.
 */
@AllArgsConstructor
@Getter
public enum LoanState {

    UNPROCESSED_ORDER(51, Texts.ofMessageCoded("loan.state.UNPROCESSED_ORDER")),
    PROCESSED_ORDER(52, Texts.ofMessageCoded("loan.state.PROCESSED_ORDER")),
    UNSENT_RESERVATION(53, Texts.ofMessageCoded("loan.state.UNSENT_RESERVATION")),
    SENT_RESERVATION(54, Texts.ofMessageCoded("loan.state.SENT_RESERVATION")),
    ON_WAITING_LIST(1, Texts.ofMessageCoded("loan.state.ON_WAITING_LIST")),
    LENT(0, Texts.ofMessageCoded("loan.state.LENT")),
    RETURNED(null, Texts.ofMessageCoded("loan.state.RETURNED"));

    public static final int MAX_WAITING_LIST_CIS_REZE = 50;

    /**
     * Hodnota cis_reze; u ON_WAITING_LIST prvni misto fronty, u RETURNED zadna.
     */
    @Nullable
    private final Integer cisReze;

    private final Text text;

    public Integer toCisReze() {
        if (cisReze == null) {
            throw new IllegalStateException("Loan state %s has no cis_reze value".formatted(this));
        }
        return cisReze;
    }

    /**
     * Stav aktivni vypujcky podle cis_reze.
     */
    public static LoanState ofCisReze(int cisReze) {
        if (cisReze == 0) {
            return LENT;
        }
        if (cisReze > 0 && cisReze <= MAX_WAITING_LIST_CIS_REZE) {
            return ON_WAITING_LIST;
        }
        for (LoanState state : values()) {
            if (state.cisReze != null && state.cisReze == cisReze) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unknown cis_reze value " + cisReze);
    }

    public boolean isRelic() {
        return this == RETURNED;
    }

    public static List<LoanState> allNonRelic() {
        return List.of(UNPROCESSED_ORDER, PROCESSED_ORDER, UNSENT_RESERVATION, SENT_RESERVATION, ON_WAITING_LIST, LENT);
    }

    /**
     * Cekajici vypujcky, tj. vse krome vypujcenych a vracenych.
     */
    public static List<LoanState> allWaiting() {
        return List.of(UNPROCESSED_ORDER, PROCESSED_ORDER, UNSENT_RESERVATION, SENT_RESERVATION, ON_WAITING_LIST);
    }

    /**
     * Cekajici, ale jeste nepripravene k vyzvednuti.
     */
    public static List<LoanState> waiting() {
        return List.of(UNPROCESSED_ORDER, UNSENT_RESERVATION, ON_WAITING_LIST);
    }

    public static List<LoanState> toBeProcessed() {
        return List.of(UNSENT_RESERVATION, UNPROCESSED_ORDER);
    }

    public static List<LoanState> readyToPickup() {
        return List.of(PROCESSED_ORDER, SENT_RESERVATION);
    }

    public static List<LoanState> processedOrReadyToProcess() {
        return List.of(UNPROCESSED_ORDER, PROCESSED_ORDER, UNSENT_RESERVATION, SENT_RESERVATION);
    }

    /**
     * Aktivni stavy, ve kterych ma vypujcka prirazeny exemplar (neodeslana rezervace ma exemplar
     * vraceny pro prvniho ctenare z poradniku).
     */
    public static List<LoanState> allExemplarAssignedActive() {
        return List.of(PROCESSED_ORDER, UNSENT_RESERVATION, SENT_RESERVATION, LENT);
    }

    public static List<LoanState> renewable() {
        return List.of(LENT);
    }
}
