/*
 * Mutable command for an active interlibrary loan request; Lombok adds a getter and setter for
 * each field, and nothing here checks the values.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.user.User;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Aktivní MVS: žádost čtenáře o meziknihovní výpůjčku dokumentů z katalogu (jedna žádost na položku).
 */
@Getter
@Setter
public class ActiveMvsRequestCommand {

    /**
     * Starts as an immutable empty list, so replace it with setItems, because adding to the
     * returned list throws.
     */
    private List<LoanRequestItem> items = List.of();
    private User requester;
    private Department createDepartment;
    private String referenceNumber;
    private String volume;
    private String page;
    private String article;
    private Date deadline;
    private String note;
    private boolean byCopySolvable;
    private boolean eventuallyReservable;
    private boolean inPlaceLendable;
}
