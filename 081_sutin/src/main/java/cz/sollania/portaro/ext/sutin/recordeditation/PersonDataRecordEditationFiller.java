/*
 * Fills a person record editation from PersonData. It writes the element ID as a top field and the
 * joined last and first names, then the degree and extension when they are non-empty. It writes
 * the POHODA ID under employment data when that ID is present.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.PersonData;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static cz.sollania.portaro.commons.util.StringUtil.joinSkippingBlanksAndNulls;

/**
 * Fills RecordEditation by PersonData.
 *
 */
@AllArgsConstructor
public class PersonDataRecordEditationFiller implements RecordEditationFiller<PersonData> {

    @NonNull private final RecordEditationHelper recordEditationHelper;

    @Override
    public RecordEditation fill(String elementId, PersonData personData, RecordEditation recordEditation,
                                @NonNull Department ctx,
                                @NonNull UserAuthentication currentAuth) {

        // Element ID
        recordEditationHelper.setStringTopFieldValue(elementId, RecordSutinSpecificFields.ElementId.TYPE_ID, recordEditation, ctx, currentAuth);

        // Person
        String firstName = joinSkippingBlanksAndNulls(" ", personData.firstName(), personData.firstName2());
        // Each name is its two parts joined with one space, e.g. firstName "Anna" and firstName2
        // "Marie" give "Anna Marie".
        String lastName = joinSkippingBlanksAndNulls(" ", personData.lastName(), personData.lastName2());

        // Last and first names are written without a blank check, unlike degree and extension
        // below, so an empty name is still set.
        recordEditationHelper.setStringSubfieldValue(lastName,
                true, RecordSutinSpecificFields.FondPerson.Person.TYPE_ID,
                true, RecordSutinSpecificFields.FondPerson.Person.LastName.TYPE_ID,
                recordEditation, ctx, currentAuth);

        recordEditationHelper.setStringSubfieldValue(firstName,
                true, RecordSutinSpecificFields.FondPerson.Person.TYPE_ID,
                true, RecordSutinSpecificFields.FondPerson.Person.FirstName.TYPE_ID,
                recordEditation, ctx, currentAuth);

        // Prefix and suffix degrees are joined with a comma and a space, e.g. "Ing." and "Ph.D."
        // give "Ing., Ph.D.". The subfield is set only when the result is neither null nor empty.
        String degree = joinSkippingBlanksAndNulls(", ", personData.prefixDegree(), personData.suffixDegree());
        if (!StringUtil.isNullOrEmpty(degree)) {
            recordEditationHelper.setStringSubfieldValue(degree,
                    true, RecordSutinSpecificFields.FondPerson.Person.TYPE_ID,
                    true, RecordSutinSpecificFields.FondPerson.Person.Degree.TYPE_ID,
                    recordEditation, ctx, currentAuth);
        }

        if (!StringUtil.isNullOrEmpty(personData.extension())) {
            recordEditationHelper.setStringSubfieldValue(personData.extension(),
                    true, RecordSutinSpecificFields.FondPerson.Person.TYPE_ID,
                    true, RecordSutinSpecificFields.FondPerson.Person.Extension.TYPE_ID,
                    recordEditation, ctx, currentAuth);
        }

        // POHODA ID
        if (personData.pohodaId() != null) {
            // Only null is skipped here, so unlike the extension an empty POHODA ID string is
            // still written.
            recordEditationHelper.setStringSubfieldValue(personData.pohodaId(),
                    true, RecordSutinSpecificFields.FondPerson.EmploymentData.TYPE_ID,
                    true, RecordSutinSpecificFields.FondPerson.EmploymentData.PohodaId.TYPE_ID,
                    recordEditation, ctx, currentAuth);
        }

        // Returns the same editation passed in.
        return recordEditation;
    }
}
