package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stav zpracování souboru (indexace textu, náhledy...).
 */
@Getter
@RequiredArgsConstructor
public enum FileProcessingState implements Identified<Integer> {

    /**
     * Nově uložený soubor, který ještě čeká na zpracování.
     */
    READY_TO_PROCESSING(0),

    /**
     * Smazaný soubor (řádek zůstává, soubor se už nikde nenabízí).
     */
    DELETED(9);

    public static final Codebook<FileProcessingState, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final Integer id;

    public static List<FileProcessingState> allNotDeleted() {
        return Arrays.stream(values()).filter(state -> state != DELETED).toList();
    }
}
