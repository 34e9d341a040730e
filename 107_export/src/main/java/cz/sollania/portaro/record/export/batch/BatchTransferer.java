package cz.sollania.portaro.record.export.batch;

public interface BatchTransferer {

    /**
     * Transfers the next batch of the transfer, if any.
     */
    void transferSingleBatch();
}
