/*
 * Reads an image file's pixel dimensions from its stored data and saves them on the file record.
 * Files whose view forms lack the image form are skipped; otherwise the data is streamed and
 * parsed, and found dimensions are saved. On any parse failure the dimensions are cleared and
 * saved before the error is rethrown.
 */
package cz.sollania.portaro.file.image;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.image.Dimensions;
import cz.sollania.portaro.commons.image.ImageMetadataUtils;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.index.IndexingException;

import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class ImageFileDimensionIndexer implements Consumer<IdentifiedFile> {

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @NonNull
    private final Saver<IdentifiedFile, IdentifiedFile> identifiedFileSaver;

    @Override
    @Transactional
    public void accept(IdentifiedFile identifiedFile) {
        if (!identifiedFile.getViewForms().contains(FileViewForm.IMAGE)) {
            return;
        }

        fileDataStreamer.streamData(identifiedFile.getId(), null, (info, inputStream) -> {
            try {
                Optional<Dimensions> maybeDimensions = ImageMetadataUtils.getDimensions(inputStream);
                // When no dimensions are found, the record is left untouched and nothing is saved.
                if (maybeDimensions.isEmpty()) {
                    return;
                }
                Dimensions dimensions = maybeDimensions.get();
                identifiedFile.setDimensions(dimensions);
                identifiedFileSaver.save(identifiedFile);
            } catch (ImageMetadataUtils.ImageProcessingException e) {
                // unreadable image: clear stored dimensions before failing
                identifiedFile.setDimensions(null);
                identifiedFileSaver.save(identifiedFile);
                // This is thrown from inside a catch clause, so the generic handler below does not
                // catch or wrap it again.
                throw new IndexingException(e);
            } catch (Exception e) {
                // Any other failure is handled like an unreadable image, but it is wrapped in a
                // plain RuntimeException instead.
                identifiedFile.setDimensions(null);
                identifiedFileSaver.save(identifiedFile);
                throw new RuntimeException(e);
            }
        });
    }

}
