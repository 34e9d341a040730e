/*
 * Holds one inventory as a domain object, with its locations, fond, department and users already
 * resolved to objects rather than ids. The constructor takes includeIssues as a primitive, so that
 * field is never null when an inventory is built here. Lombok's NonNull makes the constructor
 * throw NullPointerException for a null createDate or creator. getState works out the phase from
 * the current clock on each call and does not read inventoryStatusId.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class Inventory extends BasicNamedLabeledIdentified<Integer> {

    private final List<Location> locations;
    private final Fond fond;
    private final Department department;
    private final Integer inventoryStatusId;
    private final Instant date;
    @NonNull
    private final Instant createDate;
    private final Instant closeDate;
    @NonNull
    private final BasicUser creator;
    private final BasicUser lastEditor;
    private final Boolean includeIssues;
    private final String signaturePrefix;
    private final String lastSignature;
    private final String firstAccessNumber;
    private final String lastAccessNumber;

    public Inventory(Integer id, String name, List<Location> locations, Fond fond, Department department, Integer inventoryStatusId,
                     Instant date, @NonNull Instant createDate, Instant closeDate, @NonNull BasicUser creator, BasicUser lastEditor,
                     boolean includeIssues, String signaturePrefix, String lastSignature, String firstAccessNumber, String lastAccessNumber) {
        super(id, name);

        this.locations = locations;
        this.fond = fond;
        this.department = department;
        this.inventoryStatusId = inventoryStatusId;
        this.date = date;
        this.createDate = createDate;
        this.closeDate = closeDate;
        this.creator = creator;
        this.lastEditor = lastEditor;
        this.includeIssues = includeIssues;
        this.signaturePrefix = signaturePrefix;
        this.lastSignature = lastSignature;
        this.firstAccessNumber = firstAccessNumber;
        this.lastAccessNumber = lastAccessNumber;
    }

    /**
     * Compares the two dates with the moment of the call, so the result can change between calls
     * on the same object, and closeDate is checked before createDate. For example, a createDate of
     * yesterday and a closeDate of tomorrow give OPENED, and once tomorrow has passed the same
     * object gives CLOSED.
     */
    public InventoryState getState(){
        Instant now = Instant.now();

        if (closeDate != null && closeDate.isBefore(now))
            return InventoryState.CLOSED;

        if (createDate != null && createDate.isBefore(now))
            return InventoryState.OPENED;

        return InventoryState.CREATED;
    }

}
