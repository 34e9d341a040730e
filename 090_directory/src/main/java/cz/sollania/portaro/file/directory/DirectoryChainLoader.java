package cz.sollania.portaro.file.directory;

import java.util.List;

public interface DirectoryChainLoader {

    /**
     * Daný adresář a za ním jeho nadřazené adresáře až po adresář nejvyšší úrovně.
     */
    List<ParentableDirectory> getThisAndParentsChain(Directory directory);

}
