package cz.sollania.portaro.conversation;

/**
 * Odpoved na akci uzivatele (ulozeni, smazani, ...); klient ji zpracuje podle typu odpovedi.
 * Nedokoncena odpoved (finished false) pokracuje konverzaci (napr. dalsim formularem).
 */
public interface ActionResponse {

    String getResponseType();

    boolean isFinished();
}
