/*
 * Passes a file stream on to a target reader and, when the size limit allows, wraps it in a tee so
 * that every byte the target reads is also written to the branch stream. The branch only receives
 * what the target actually consumes, and it is marked branched once the target's read returns.
 */
package cz.sollania.portaro.commons.io;

import java.io.InputStream;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.commons.io.input.TeeInputStream;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Creates a branch for given file data stream while passing it to target distinction
 */
@Accessors(fluent = true)
@RequiredArgsConstructor
public class BranchingFileStreamReader implements FileStreamReader {

    @NonNull
    private final FileStreamReader target;
    @NonNull
    private final WriteStreamProvider branch;
    /**
     * Zero means no limit, so every stream is branched. Otherwise only streams with a known size
     * strictly below the limit are branched, so a null size is never branched.
     */
    @Setter
    private long branchingFileSizeLimit = 0L;

    @Getter
    private boolean wasBranched = false;

    @NonNull
    protected WriteStreamProvider getBranch() {
        Assert.state(wasBranched(), "Cannot call getBranch() on not branched stream reader");
        return branch;
    }

    @Override
    public void read(String filename, @Nullable Long size, InputStream inputStream) {
        if (this.branchingFileSizeLimit == 0 || (size != null && size < this.branchingFileSizeLimit)) {
            branch.setFilename(filename);
            // The true flag makes closing the tee close the branch stream as well.
            var teeInputStream = new TeeInputStream(inputStream, branch.getStream(), true);
            target.read(filename, size, teeInputStream);
            // Set only after the target returns, so a target that throws leaves the reader
            // unbranched and getBranch refuses access.
            this.wasBranched = true;
        } else {
            target.read(filename, size, inputStream);
        }
    }

}
