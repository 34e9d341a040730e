/*
 * Limits a stream to a byte range by first skipping the start offset and then capping how many
 * bytes can be read.
 */
package cz.sollania.portaro.commons.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.BoundedInputStream;

/**
 *  Wraps an {@link InputStream} so that it only returns bytes within a certain range.
 */
public class PartialInputStream extends FilterInputStream {

    public static PartialInputStream create(InputStream in, long pos, long length) throws IOException {
        // skipNBytes throws EOFException when the stream ends before pos; for example, pos 100 and
        // length 50 yield bytes 100 through 149.
        in.skipNBytes(pos);

        return new PartialInputStream(in, length);
    }

    public static InputStream wrap(InputStream in, AbsoluteRangeBytes range) throws IOException {
        if (range == null) {
            return in;
        }
        return create(in, range.pos(), range.length());
    }

    private PartialInputStream(InputStream in, long length) {
        super(new BoundedInputStream(in, length));
    }
}
