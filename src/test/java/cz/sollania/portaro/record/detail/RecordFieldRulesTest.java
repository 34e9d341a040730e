/*
 * Builds field types for a testing fond through a testing factory backed by an unknown-field-type
 * factory. It creates empty fields with random ids, all on one record, and places them in a
 * SimpleFieldContainer or under other fields. The tests then check repetition numbering, deep
 * finding across repetitions and the set-value checks of two catalogue search properties.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.property.ImplementedJavatypedDatatypedProperty;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules of fields and subfields the cataloguing rests on: repeated fields are numbered per code in
 * list order, a deep finder reaches subfields of every repetition, and catalogue search parameters
 * normalize or refuse bad input.
 */
class RecordFieldRulesTest {

    private static final Fond FOND = Fond.testingMonography();
    private static final RecordIdFondPair RECORD = RecordIdFondPair.ofTesting(UUID.randomUUID(), FOND);
    private static final TestingFondedFieldTypeFactory TYPES = TestingFondedFieldTypeFactory.forFond(FOND,
            new UnknownFieldTypeFactory(new FieldStorageBehaviourResolver(), TransferType.DEFAULT_PROVIDER, () -> UnknownFieldTypeDisablementState.NONE));

    /**
     * Each field gets a random id, the shared record and the given field id; the repetition passed
     * in is later replaced by the container.
     */
    private static Field<?> field(EditableFieldType<?> type, FieldId fieldId) {
        return Field.empty(UUID.randomUUID(), RecordFieldId.of(RECORD, fieldId), type);
    }

    @Test
    void repeatedFieldsAreNumberedPerCodeAndRenumberedOnRemoval() {
        EditableFieldType<?> d245 = TYPES.datafieldType(FieldTypeId.parse("d245"));
        EditableFieldType<?> d650 = TYPES.datafieldType(FieldTypeId.parse("d650"));
        SimpleFieldContainer detail = new SimpleFieldContainer();

        // Every field is added with repetition 0; the container renumbers per code, so the second
        // d650 gets 1 while d245 in between keeps its own 0.
        Field<?> first650 = detail.add(field(d650, FieldId.top("d650", 0)));
        Field<?> title = detail.add(field(d245, FieldId.top("d245", 0)));
        Field<?> second650 = detail.add(field(d650, FieldId.top("d650", 0)));

        assertEquals(0, first650.getRepetition());
        assertEquals(0, title.getRepetition());
        assertEquals(1, second650.getRepetition());

        // remove returns true, and the remaining d650 moves down from 1 to 0.
        assertTrue(detail.remove(first650));
        assertEquals(0, second650.getRepetition());
    }

    @Test
    void deepFinderFindsSubfieldsOfAllRepetitionsInOrder() {
        EditableFieldType<?> d650 = TYPES.datafieldType(FieldTypeId.parse("d650"));
        EditableFieldType<?> d650a = TYPES.standardSubfieldType(FieldTypeId.parse("d650.a"));
        EditableFieldType<?> d650x = TYPES.standardSubfieldType(FieldTypeId.parse("d650.x"));
        SimpleFieldContainer detail = new SimpleFieldContainer();

        Field<?> top1 = detail.add(field(d650, FieldId.top("d650", 0)));
        Field<?> top2 = detail.add(field(d650, FieldId.top("d650", 0)));
        // The x subfield is added before a, so the finder must pick by subfield code and not by
        // position.
        top1.add(field(d650x, top1.getFieldId().sub("x", 0)));
        Field<?> a1 = top1.add(field(d650a, top1.getFieldId().sub("a", 0)));
        Field<?> a2 = top2.add(field(d650a, top2.getFieldId().sub("a", 0)));

        FieldFinder<FieldContainer, Field<?>> finder = FieldFinders.byDeepTypeId(FieldTypeId.parse("d650.a"));
        // Results follow the top-level order, first repetition then second, giving a1 before a2.
        assertEquals(List.of(a1, a2), finder.findIn(detail).toList());
        assertEquals(a1, finder.getFirstIn(detail));

        FieldFinder<FieldContainer, Field<?>> missing = FieldFinders.byDeepTypeId(FieldTypeId.parse("d245.a"));
        assertTrue(missing.findFirstIn(detail).isEmpty());
        // findFirstIn answers an empty Optional for an absent field, while getFirstIn throws
        // MissingFieldException.
        assertThrows(MissingFieldException.class, () -> missing.getFirstIn(detail));
    }

    @Test
    void catalogueSearchParamsNormalizeBlankAndRefuseNonPositiveYear() {
        // request parameters are set through these properties (MapToMapSearchParamsConverter)
        var cna = (ImplementedJavatypedDatatypedProperty<String>) RecordConstants.SearchParams.CNA;
        var year = (ImplementedJavatypedDatatypedProperty<Integer>) RecordConstants.SearchParams.PUBLICATION_YEAR;

        // A blank value becomes null and surrounding spaces are trimmed.
        assertNull(cna.modifyAndCheckSetValue("   "));
        assertEquals("cna123", cna.modifyAndCheckSetValue(" cna123 "));
        assertEquals(1999, year.modifyAndCheckSetValue(1999));
        // 1999 passes unchanged, but a year of 0 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> year.modifyAndCheckSetValue(0));
    }
}
