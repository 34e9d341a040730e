package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditation;

import lombok.NonNull;

/**
 * Fills a record editation built by the caller from an element of type E identified by elementId,
 * using the department context and authentication, and returns the editation.
 */
public interface RecordEditationFiller<E> {

    RecordEditation fill(
            String elementId,
            E element,
            RecordEditation recordEditation,
            @NonNull Department ctx, @NonNull UserAuthentication currentAuth);
}
