/*
 * Mutable implementation of Exemplar in which Lombok generates a getter and a setter for every
 * field. The constructor fills the identity and note fields. Everything else keeps its default
 * (null, type EXEMPLAR, quantity 1) until a setter changes it. getText derives a label from the
 * identifiers, and toString wraps that label.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;

import java.time.Instant;
import java.util.UUID;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Equality and hash code use only id. Two exemplars with the same id, two null ids included, are
 * equal whatever their other fields hold, and setId changes the hash code.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class BasicExemplar implements Exemplar {

    @Nullable private Integer id;
    private Integer documentId;
    private UUID recordId;
    private Department department;
    @Nullable private String note;
    @Nullable private String internalNote;
    @Nullable private Integer order;

    private Fond fond;
    private Location location;
    private ExemplarStatus status;
    private LoanCategory loanCategory;
    private ThematicGroup thematicGroup;
    private AcquisitionWay acquisitionWay;
    @Nullable private Account account;
    @Nullable private CustomValue customValue;
    /**
     * New exemplars start as plain exemplars; ExemplarListSorter also treats a null type as plain.
     */
    private ExemplarType type = ExemplarType.EXEMPLAR;
    @Nullable private String accessNumber;
    @Nullable private String signature;
    @Nullable private String barCode;
    @Nullable private Price price;
    /**
     * Quantity starts at 1 for an exemplar built through the constructor.
     */
    private Integer quantity = 1;
    @Nullable private Integer volumeId;
    /**
     * A non-null value here makes Exemplar.isDiscarded true.
     */
    @Nullable private Long discardionId;
    private Instant creationDate;
    @Nullable private Instant lastModificationDate;
    @Nullable private Integer acquisitionYear;
    @Nullable private String invoiceNumber;
    @Nullable private Integer invoiceItem;
    @Nullable private String owner;
    @Nullable private String supplier;
    @Nullable private String attachments;
    @Nullable private String bundledVolumeNumber;
    @Nullable private String bundledVolumeYear;
    @Nullable private String bundledVolumeIssueRange;
    @Nullable private String issueName;
    @Nullable private String issueEvidenceNumber;

    /**
     * Sets only these seven fields. No other constructor is declared, so the rest come from field
     * defaults or setters.
     */
    public BasicExemplar(@Nullable Integer id, Integer documentId, UUID recordId, Department department, @Nullable String note, @Nullable String internalNote, @Nullable Integer order) {
        this.id = id;
        this.documentId = documentId;
        this.recordId = recordId;
        this.department = department;
        this.note = note;
        this.internalNote = internalNote;
        this.order = order;
    }

    /**
     * Label of an exemplar: its first filled identifier (bar code, access number, signature),
     * else its id.
     */
    @Override
    public Text getText() {
        // Candidates are tried in this order, and any that StringUtil.hasTrimmedLength rejects is
        // skipped. With barCode "  " and accessNumber "P123", the label is "P123". With none
        // usable and id 42, it is "#42", and with a null id, string concatenation gives "#null".
        return Stream.of(barCode, accessNumber, signature)
                .filter(StringUtil::hasTrimmedLength)
                .findFirst()
                .map(Texts::ofNative)
                .orElseGet(() -> Texts.ofNative("#" + id));
    }

    @Override
    public String toString() {
        // getText's result is concatenated, so the printed label depends on Text's toString.
        return "Exemplar " + id + " (" + getText() + ")";
    }
}
