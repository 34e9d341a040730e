/*
 * Carries the data of a passive MVS loan request as one immutable, serializable value that also
 * serves as a LoanRequest: the requested document's details, the people and department involved,
 * the request's dates, its MvsState and its price.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.request.LoanRequest;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldNameConstants;

/**
 * Lombok makes every field private and final, adds getters and an all-args constructor, and bases
 * equals and hashCode on all fields; FieldNameConstants adds a string constant for each field
 * name.
 */
@Value
@FieldNameConstants
public class PassiveMvsRequestCommand implements Serializable, LoanRequest {

    public static final String NAME = "PassiveMvsRequest";

    String documentName;

    String documentAuthor;

    Isbn documentIsbn;

    String documentPublisher;

    Integer documentYear;

    boolean abroadDeliverable;

    Instant orderDate;

    ReaderRole executor;

    User requester;

    String volume;

    String page;

    String article;

    Department createDepartment;

    List<LoanRequestItem> items;

    /**
     * Lombok adds a null check here, so the constructor throws NullPointerException when deadline
     * is null; the other object fields get no such check.
     */
    @NonNull
    Instant deadline;

    String note;

    boolean byCopySolvable;

    boolean eventuallyReservable;

    boolean inPlaceLendable;

    Instant fillingDate;

    Instant acceptanceDate;

    Instant executionDate;

    Instant sendBackDate;

    MvsState state;

    double price;
}
