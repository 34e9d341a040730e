package cz.sollania.portaro.file.security;

import cz.sollania.portaro.security.Action;

public class FileSecurityActions {

    /**
     * Správa souborů (nahrávání, mazání, nastavení obálky...).
     */
    public static final Action<Void> FILES_MANAGE = Action.withoutSubject("FilesManage");

}
