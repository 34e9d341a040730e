/*
 * Gives BranchingFileStreamConsumer a ToByteArraySavingWriteStreamProvider as its branch provider.
 * It then exposes that branch's filename, size and bytes, which can be read only after branching
 * has happened.
 */
package cz.sollania.portaro.commons.io;

import org.springframework.lang.NonNull;
import org.springframework.util.Assert;

/**
 * This provides {@link BranchingFileStreamConsumer} storing data in byte array.
 *
 */
@SuppressWarnings("ConstantConditions")
public class ToByteArrayBranchingFileStreamConsumer extends BranchingFileStreamConsumer {

    public ToByteArrayBranchingFileStreamConsumer(FileStreamConsumer target) {
        super(target, new ToByteArraySavingWriteStreamProvider());
    }

    /**
     * This override only narrows the return type, so configuration calls can be chained on this
     * subclass.
     */
    @Override
    public ToByteArrayBranchingFileStreamConsumer branchingFileSizeLimit(long size) {
        super.branchingFileSizeLimit(size);
        return this;
    }

    public String getFilename() {
        return branch().getFilename();
    }

    @NonNull
    public Long getSize() {
        return branch().getSize();
    }

    public byte[] getBytes() {
        return branch().getData();
    }

    @NonNull
    private ToByteArraySavingWriteStreamProvider branch() {
        // All three getters pass through this check, so calling any of them before wasBranched()
        // is true throws IllegalStateException instead of returning empty data.
        Assert.state(wasBranched(), "Cannot call branch() on not branched stream reader");

        return (ToByteArraySavingWriteStreamProvider) getBranch();
    }

}
