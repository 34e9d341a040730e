/*
 * Exports a list of files as a single zip. The data of each non-null file is streamed, read fully
 * into memory and kept as a named byte array resource. The file zipper then writes all resources
 * into an in-memory zip, whose bytes go to the consumer under the configured filename.
 */
package cz.sollania.portaro.file.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.FileZipper;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.id.IDdFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

/**
 * Exports the data of the given files as one zip file. Missing (null) files are skipped.
 */
@RequiredArgsConstructor
public class DataZippingFilesExporter implements Exporter<List<IDdFile>> {

    @NonNull private final String filename;
    @NonNull private final FileDataStreamer fileDataStreamer;
    @NonNull private final FileZipper fileZipper;

    @Override
    public void export(@NonNull List<IDdFile> files, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        List<Resource> resources = new ArrayList<>();
        // The streamer callback fills the resources list, so zip entries follow the order of the
        // non-null files, and each entry's number counts only the files already added.
        files.stream().filter(Objects::nonNull).forEach(file -> fileDataStreamer.streamData(file.getId(), null, (streamInfo, stream) -> {
            try {
                byte[] data = stream.readAllBytes();
                // entries are numbered in order: two covers may share a file name (or be the same file), and a zip refuses duplicate entries
                String entryName = (resources.size() + 1) + "_" + (streamInfo.filename() != null ? streamInfo.filename() : String.valueOf(file.getId()));
                resources.add(new ByteArrayResource(data) {
                    @Override
                    public String getFilename() {
                        return entryName;
                    }
                });
            } catch (IOException e) {
                // A read failure aborts the whole export with an UncheckedIOException.
                throw new UncheckedIOException(e);
            }
        }));
        // All file data and the finished zip are held in memory together, so memory use grows with
        // the total size of the files.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        fileZipper.zipFiles(resources, zip);
        FileStreamConsumer.streamBytes(streamConsumer, filename, zip.toByteArray());
    }

    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(IDdFile.class));
    }
}
