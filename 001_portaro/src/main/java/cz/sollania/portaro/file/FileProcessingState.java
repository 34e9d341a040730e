package cz.sollania.portaro.file;

/**
 * Stav zpracování souboru (indexace textu, náhledy...).
 */
public enum FileProcessingState {

    /**
     * Nově uložený soubor, který ještě čeká na zpracování.
     */
    READY_TO_PROCESSING

}
