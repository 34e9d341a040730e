/*
 * Immutable command that carries the discard form's values into the discarder. The explicit
 * constructor takes the cost as a BigDecimal and stores it as a Double.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Discard of an exemplar as submitted in the discard form.
 */
@Value
public class ExemplarDiscardionCommand implements ExemplarDiscardCommand {

    @NonNull Exemplar exemplar;
    @NonNull String discardNumber;
    @Nullable ReplacementWay replacementWay;
    /**
     * Double although the constructor is given a BigDecimal; the discarder writes this value into
     * the discard row's cost column.
     */
    @NonNull Double cost;
    @Nullable String reason;
    @Nullable String consultationNumber;
    @NonNull Department currentDepartment;
    @NonNull BasicUser initiator;

    public ExemplarDiscardionCommand(@NonNull Exemplar exemplar, @NonNull String discardNumber, @Nullable ReplacementWay replacementWay,
                                     @NonNull BigDecimal cost, @Nullable String reason, @Nullable String consultationNumber,
                                     @NonNull Department currentDepartment, @NonNull BasicUser initiator) {
        this.exemplar = exemplar;
        this.discardNumber = discardNumber;
        this.replacementWay = replacementWay;
        // doubleValue keeps the nearest double, so a decimal such as 0.1 is not held exactly.
        this.cost = cost.doubleValue();
        this.reason = reason;
        this.consultationNumber = consultationNumber;
        this.currentDepartment = currentDepartment;
        this.initiator = initiator;
    }
}
