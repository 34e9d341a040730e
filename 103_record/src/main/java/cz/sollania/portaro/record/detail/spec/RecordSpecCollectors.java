/*
 * Entry point to the package's three stream collectors: record specs into a RecordSpecSet,
 * RecordSpecSets merged into one, and FieldsSpecs merged into one.
 */
package cz.sollania.portaro.record.detail.spec;

import java.util.stream.Collector;

public class RecordSpecCollectors {

    public static RecordSpecsToRecordSpecSetCollector recordSpecsToSpecSet() {
        return new RecordSpecsToRecordSpecSetCollector();
    }

    public static Collector<RecordSpecSet, RecordSpecsAccumulator, RecordSpecSet> mergingRecordSpecSets() {
        return new RecordSpecSetsCollector();
    }

    public static FieldsSpecsMergingCollector mergingFieldsSpecs() {
        return new FieldsSpecsMergingCollector();
    }

}
