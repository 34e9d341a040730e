/*
 * Contract of a mutable exemplar, adding to the id, label and record id from ExemplarDescriptor a
 * getter for every property and a setter for most. Three default methods derive the exemplar's
 * kind and discarded state from getType and getDiscardionId. BasicExemplar implements it with
 * Lombok-generated accessors.
 */
package cz.sollania.portaro.exemplar;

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

/**
 * One exemplar of a document (row of kat1_5): a plain exemplar, a binding (bound volume of a
 * periodical) or an issue of a periodical volume.
 */
public interface Exemplar extends ExemplarDescriptor {

    /** Kinded (numeric) id of the document, kat1_5.fk_zaz. */
    Integer getDocumentId();

    /**
     * DepartmentedRecordExemplarsDeleter compares this value against the command's departments to
     * choose what to delete.
     */
    Department getDepartment();

    void setDepartment(Department department);

    Fond getFond();

    void setFond(Fond fond);

    Location getLocation();

    void setLocation(Location location);

    ExemplarStatus getStatus();

    void setStatus(ExemplarStatus status);

    LoanCategory getLoanCategory();

    void setLoanCategory(LoanCategory loanCategory);

    ThematicGroup getThematicGroup();

    void setThematicGroup(ThematicGroup thematicGroup);

    AcquisitionWay getAcquisitionWay();

    void setAcquisitionWay(AcquisitionWay acquisitionWay);

    Account getAccount();

    void setAccount(Account account);

    CustomValue getCustomValue();

    void setCustomValue(CustomValue customValue);

    /**
     * May be null when an implementation allows it. ExemplarListSorter then counts it as a plain
     * exemplar, and isIssue and isBundledVolume both return false.
     */
    ExemplarType getType();

    void setType(ExemplarType type);

    String getAccessNumber();

    void setAccessNumber(String accessNumber);

    String getSignature();

    void setSignature(String signature);

    String getBarCode();

    void setBarCode(String barCode);

    Price getPrice();

    void setPrice(Price price);

    Integer getQuantity();

    void setQuantity(Integer quantity);

    /**
     * No setter is declared here. Order, like the notes, is set through an implementation, for
     * example BasicExemplar's constructor.
     */
    Integer getOrder();

    Integer getVolumeId();

    void setVolumeId(Integer volumeId);

    /**
     * Read-only in this interface, and isDiscarded depends on it.
     */
    Long getDiscardionId();

    Instant getCreationDate();

    void setCreationDate(Instant creationDate);

    /**
     * Read-only in this interface.
     */
    Instant getLastModificationDate();

    Integer getAcquisitionYear();

    void setAcquisitionYear(Integer acquisitionYear);

    String getInvoiceNumber();

    void setInvoiceNumber(String invoiceNumber);

    Integer getInvoiceItem();

    void setInvoiceItem(Integer invoiceItem);

    String getOwner();

    void setOwner(String owner);

    String getSupplier();

    void setSupplier(String supplier);

    /**
     * Note and internal note have no setter here.
     */
    String getNote();

    String getInternalNote();

    String getAttachments();

    void setAttachments(String attachments);

    String getBundledVolumeNumber();

    void setBundledVolumeNumber(String bundledVolumeNumber);

    String getBundledVolumeYear();

    void setBundledVolumeYear(String bundledVolumeYear);

    String getBundledVolumeIssueRange();

    void setBundledVolumeIssueRange(String bundledVolumeIssueRange);

    String getIssueName();

    void setIssueName(String issueName);

    String getIssueEvidenceNumber();

    void setIssueEvidenceNumber(String issueEvidenceNumber);

    /**
     * Compares enum constants by identity, so a null type gives false.
     */
    default boolean isIssue() {
        return getType() == ExemplarType.ISSUE;
    }

    /**
     * Bindings are what this interface calls bundled volumes.
     */
    default boolean isBundledVolume() {
        return getType() == ExemplarType.BINDING;
    }

    /** Discarded exemplars point to their discardion row (ubytky). */
    default boolean isDiscarded() {
        // Only nullness counts, so any id, 0 included, marks the exemplar as discarded.
        return getDiscardionId() != null;
    }

}
