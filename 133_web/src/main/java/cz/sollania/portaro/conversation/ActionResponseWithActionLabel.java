package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;

/**
 * Odpoved na akci, ktera nese i popisek toho, ceho se akce tykala (napr. nazev dokumentu).
 */
public interface ActionResponseWithActionLabel extends ActionResponse {

    Text getActionLabel();
}
