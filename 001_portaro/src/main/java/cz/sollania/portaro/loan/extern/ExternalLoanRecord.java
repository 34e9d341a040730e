package cz.sollania.portaro.loan.extern;

import cz.sollania.portaro.commons.object.BasicIdentified;

import lombok.Getter;
import lombok.NonNull;

/**
 * Info about a record from fond specifically containing e.g. internet links to e.g. eReader documents,
 * website links, etc. which are to be displayed specialized way.
 */
public class ExternalLoanRecord extends BasicIdentified<Integer> {

    /**
     * These are the type values the lending services recognise. The type field is a plain string
     * and may hold other values.
     */
    public static final String TYPE_EREADING = "EREADING";
    public static final String TYPE_FLEXIBOOKS = "FLEXIBOOKS";
    public static final String TYPE_LEVNAKNIHOVNA = "LEVNA_KNIHOVNA";

    @Getter
    @NonNull
    private final Integer documentId;

    /**
     * {@link #TYPE_EREADING} | {@link #TYPE_FLEXIBOOKS} | {@link #TYPE_LEVNAKNIHOVNA} | etc.
     */
    @Getter
    @NonNull
    private final String type;

    /**
     * Remote system document id
     */
    @Getter
    @NonNull
    private final String remoteDocumentId;

    /**
     * Remote system document url
     */
    @Getter
    @NonNull
    private final String remoteDocumentUrl;

    /**
     * remote system document name (for displaying)
     */
    @Getter
    @NonNull
    private final String remoteDocumentName;

    /**
     * Loan price
     */
    @Getter
    @NonNull
    private final Double loanPrice;

    /**
     * Every field is required. Lombok's NonNull makes the constructor throw on any null argument.
     */
    public ExternalLoanRecord(@NonNull Integer id, @NonNull Integer documentId, @NonNull String type,
                              @NonNull String remoteDocumentId, @NonNull String remoteDocumentUrl,
                              @NonNull String remoteDocumentName, @NonNull Double loanPrice) {
        super(id);
        this.documentId = documentId;
        this.type = type;
        this.remoteDocumentId = remoteDocumentId;
        this.remoteDocumentUrl = remoteDocumentUrl;
        this.remoteDocumentName = remoteDocumentName;
        this.loanPrice = loanPrice;
    }
}
