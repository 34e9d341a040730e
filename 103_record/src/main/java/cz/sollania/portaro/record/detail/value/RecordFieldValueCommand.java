/*
 * Closed family of commands that point a field at another record; only the five listed command
 * types may implement it.
 */
package cz.sollania.portaro.record.detail.value;

public sealed interface RecordFieldValueCommand extends FieldValueCommand permits
        DetailedRecordValueCommand, MultilabeledPredefinedMissingRecordValueCommand, MultilabeledPredefinedRecordValueCommand, SinglelabeledPredefinedMissingRecordValueCommand, SinglelabeledPredefinedRecordValueCommand
{

}
