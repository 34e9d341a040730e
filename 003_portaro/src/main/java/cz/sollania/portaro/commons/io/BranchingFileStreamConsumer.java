/*
 * Passes a file stream on to a target consumer and can also copy the same bytes into a second
 * write stream as the target reads them. An optional size limit decides whether copying happens,
 * and wasBranched reports afterwards whether it did.
 */
package cz.sollania.portaro.commons.io;

import java.io.InputStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.io.input.TeeInputStream;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class BranchingFileStreamConsumer implements FileStreamConsumer {

    @NonNull private final FileStreamConsumer target;
    @NonNull private final WriteStreamProvider branch;

    /**
     * When this is null, every stream is copied into the branch, even one whose size is unknown.
     */
    private Long branchingFileSizeLimit = null;
    /**
     * This is set only after target.consume returns normally, so a failed read leaves it false.
     */
    private boolean wasBranched = false;

    public BranchingFileStreamConsumer branchingFileSizeLimit(long size) {
        this.branchingFileSizeLimit = size;
        return this;
    }

    protected @NonNull WriteStreamProvider getBranch() {
        Assert.state(wasBranched(), "Cannot call getBranch() on not branched stream reader");
        return branch;
    }

    public boolean wasBranched() {
        return wasBranched;
    }

    @Override
    public void consume(@NonNull StreamInfo info, @NonNull InputStream inputStream) {
        Long size = info.size();
        // With a limit of 1000, a stream of size 999 is copied, while a stream of size 1000 or of
        // unknown size goes only to the target.
        if (branchingFileSizeLimit == null || (size != null && size < branchingFileSizeLimit)) {
            //only streams of known size under the limit are copied into the branch
            branch.setFilename(info.filename());
            // The branch receives bytes only as the target reads them, so it holds no more than
            // the target actually read. Closing the tee also closes the branch stream.
            var teeInputStream = new TeeInputStream(inputStream, branch.getStream(), true);
            target.consume(info, teeInputStream);
            this.wasBranched = true;
        } else {
            target.consume(info, inputStream);
        }
    }
}
