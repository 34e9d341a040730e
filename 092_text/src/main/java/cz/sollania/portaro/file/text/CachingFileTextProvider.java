package cz.sollania.portaro.file.text;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Gives the stored text of a file when there is one; otherwise takes it from the target and stores it.
 */
@Slf4j
@RequiredArgsConstructor
public class CachingFileTextProvider implements FileTextProvider {

    @NonNull private final FileTextProvider target;
    @NonNull private final ByIdLoadable<String, Long> cachedTextLoader;
    @NonNull private final Saver<IdentifiedData<String>, ?> cachedTextSaver;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return target.supports(file);
    }

    @Override
    public @NonNull String getText(@NonNull IdentifiedFile file) {
        Long fileId = Objects.requireNonNull(file.getId(), "Text of a file not stored yet");
        try {
            return cachedTextLoader.getById(fileId);
        } catch (ItemNotFoundException e) {
            log.debug("No stored text of file {}", fileId);
        }
        // the stored text (a PostgreSQL text) can hold no NUL character, so it is made and given without them
        String text = target.getText(file).replace("\u0000", "");
        cachedTextSaver.save(IdentifiedData.of(fileId, text));
        return text;
    }
}
