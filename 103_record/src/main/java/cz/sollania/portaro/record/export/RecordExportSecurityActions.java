package cz.sollania.portaro.record.export;

import cz.sollania.portaro.security.Action;

/**
 * Akce exportu zaznamu (OAI sety) overovane opravnenim.
 */
public class RecordExportSecurityActions {

    /**
     * Zobrazeni exportu.
     */
    public static final Action<Void> SHOW = Action.withoutSubject("RecordExportShow");

    /**
     * Editace exportu.
     */
    public static final Action<Void> EDIT = Action.withoutSubject("RecordExportEdit");
}
