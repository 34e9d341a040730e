/*
 * Saves the record described by a command and returns the result; Testing just hands back the
 * command's record.
 */
package cz.sollania.portaro.record;

public interface RecordSaver {

    Record save(RecordSaveCommand cmd);

    class Testing implements RecordSaver {

        @Override
        public Record save(RecordSaveCommand cmd) {
            return cmd.record();
        }

    }

}
