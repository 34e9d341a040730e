/*
 * Builds new Record objects. The static testing helpers chain down to one method that makes a
 * monography document in the testing monography fond and marks it finished cataloging. The
 * instance method create generates properties from the fond and detail, builds an authority or a
 * document depending on the fond, then validates the result and stores the outcome on the record's
 * valid flag.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.edit.RecordValidator;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.prop.DetailRecordPropertiesGenerator;
import cz.sollania.portaro.record.prop.RecordPropertiesGenerators;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "detailRecordPropertiesGenerator", "recordValidator"
}))
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RecordFactory {

    public static Record testingMonography(@NonNull UUID id, @NonNull Integer kindedId) {
        // With no name given, the UUID's string form serves as the name.
        return testingMonography(id, kindedId, id.toString());
    }

    public static Record testingMonography(@NonNull UUID id, @NonNull Integer kindedId, @NonNull String name) {
        // Without a field container, the record starts with an empty SimpleFieldContainer.
        return testingMonography(id, kindedId, name, new SimpleFieldContainer());
    }

    public static Record testingMonography(@NonNull UUID id, @NonNull Integer kindedId,
                                           @NonNull String name, @NonNull FieldContainer fieldContainer) {
        // The fond is always the testing monography fond, whatever kindedId says.
        RecordIdFondPair recordIdFondPair = RecordIdFondPair.ofTesting(id, Fond.testingMonography(), name);
        Record document = Record.createNewDocument(recordIdFondPair, kindedId, null, false, name, fieldContainer,
                RecordPropertiesGenerators.createForDocumentByExplicit(name, null, null, null, null));
        // Status is set after creation, so test records skip whatever status createNewDocument
        // assigns.
        document.setStatus(RecordStatus.FINISHED_CATALOGING);
        return document;
    }

    @NonNull DetailRecordPropertiesGenerator detailRecordPropertiesGenerator;

    @NonNull RecordValidator recordValidator;

    public Record create(@NonNull RecordIdFondPair recordIdFondPair, int kindedId, @NonNull Fond fond, boolean external,
                         @NonNull FieldContainer detail) {
        // Properties come from the arguments before the record exists, so they reflect the fond
        // and detail passed in.
        ObjectProperties properties = detailRecordPropertiesGenerator.generate(fond, detail);
        Record record;
        if (fond.isOfAuthority()) {
            record = Record.createNewAuthority(recordIdFondPair, kindedId, null, external, null, detail, properties);
        } else {
            record = Record.createNewDocument(recordIdFondPair, kindedId, null, external, null, detail, properties);
        }
        // Validation never rejects the record: an invalid record is still returned, only with its
        // valid flag false.
        RecordValidator.Result validation = recordValidator.validate(record.getFond(), record.getDetail());
        record.setValid(validation.isOk());
        return record;
    }

}
