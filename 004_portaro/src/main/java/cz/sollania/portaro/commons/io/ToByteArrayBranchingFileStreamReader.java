/*
 * A branching stream reader that copies the streamed data into memory beside the target reader and
 * exposes the copied name, size and bytes.
 */
package cz.sollania.portaro.commons.io;

import org.springframework.lang.NonNull;
import org.springframework.util.Assert;

public class ToByteArrayBranchingFileStreamReader extends BranchingFileStreamReader {

    public ToByteArrayBranchingFileStreamReader(FileStreamReader target) {
        super(target, new ToByteArraySavingWriteStreamProvider());
    }

    @Override
    public ToByteArrayBranchingFileStreamReader branchingFileSizeLimit(long size) {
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
        // The getters throw IllegalStateException until wasBranched() reports true.
        Assert.state(wasBranched(), "Cannot call branch() on not branched stream reader");
        return (ToByteArraySavingWriteStreamProvider) getBranch();
    }
}
