package cz.sollania.portaro.file;

/**
 * Soubor, jehož data leží v souborovém systému (ne v databázi); ukládá se jako {@link LoadedIdentifiedFile}.
 */
public interface FilepathIdentifiedFile extends IdentifiedFile {

    /**
     * Cesta k datům souboru relativní k adresáři blobů.
     */
    String getFilepath();
}
