package cz.sollania.portaro.file.security;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.security.Action;

public class FileSecurityActions {

    /**
     * Správa souborů (nahrávání, mazání, nastavení obálky...). Id jiné než {@code SecurityActions.FILES_MANAGE}, jehož
     * pravidlo (role) registruje UtilConfig; akce se porovnávají podle id.
     */
    public static final Action<Void> FILES_MANAGE = Action.withoutSubject("FilesManageOfFiles");

    /**
     * Výpis souborů (přístup k jednotlivému souboru řídí {@link #FILE_SHOW}).
     */
    public static final Action<Void> FILES_SHOW = Action.withoutSubject("FilesShow");

    public static final Action<IdentifiedFile> FILE_SHOW = Action.withSubject("FileShow", IdentifiedFile.class);

    public static final Action<IdentifiedFile> THUMBNAIL_SHOW = Action.withSubject("ThumbnailShow", IdentifiedFile.class);

    /**
     * Tisk a export souboru.
     */
    public static final Action<IdentifiedFile> FILE_EXPORT = Action.withSubject("FileExport", IdentifiedFile.class);

}
