/*
 * Lists the read-only data needed to discard an exemplar: the exemplar, the discard details, the
 * acting department and the initiating user.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface ExemplarDiscardCommand {

    @NonNull
    Exemplar getExemplar();

    @NonNull
    String getDiscardNumber();

    String getReason();

    ReplacementWay getReplacementWay();

    @NonNull
    Double getCost();

    String getConsultationNumber();

    @NonNull
    Department getCurrentDepartment();

    @NonNull
    BasicUser getInitiator();

}
