/*
 * Implements the discard command by holding the exemplar, the department and the initiator
 * directly. It reads every discard detail from a Discardion on each call, so those values are
 * whatever the Discardion returns at that moment. Because of the Lombok @NonNull on the fields,
 * the generated constructor throws NullPointerException when any of the four arguments is null.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.user.BasicUser;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@AllArgsConstructor
public class ExemplarDiscardCommandByData implements ExemplarDiscardCommand {

    @Getter
    @NonNull
    private final Exemplar exemplar;

    /**
     * It has no getter of its own and is read only through the delegating methods below.
     */
    @NonNull
    private final Discardion discardion;

    @Getter
    @NonNull
    private final Department currentDepartment;

    @Getter
    @NonNull
    private final BasicUser initiator;

    @Override
    public @NonNull String getDiscardNumber() {
        return discardion.getDiscardNumber();
    }

    @Override
    public String getReason() {
        return discardion.getReason();
    }

    @Override
    public @Nullable ReplacementWay getReplacementWay() {
        // Marked @Nullable, so callers must handle a discard that has no replacement way.
        return discardion.getReplacementWay();
    }

    @Override
    public @NonNull Double getCost() {
        return discardion.getCost();
    }

    @Override
    public String getConsultationNumber() {
        return discardion.getConsultationNumber();
    }
}
