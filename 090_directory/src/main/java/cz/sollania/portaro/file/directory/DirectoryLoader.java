package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;

import lombok.NonNull;

public interface DirectoryLoader extends ByIdLoadable<ParentableDirectory, Integer> {

    /**
     * Přímé podadresáře daného adresáře.
     */
    List<ParentableDirectory> getAllChildrenByParent(@NonNull Integer parentDirectoryId);

    /**
     * Všechny podadresáře daného adresáře (do libovolné hloubky), bez adresáře samotného.
     */
    List<ParentableDirectory> getAllDescendantsByParentAsList(@NonNull Integer parentDirectoryId);

    /**
     * Strom podadresářů daného adresáře, s adresářem samotným v kořeni.
     */
    DirectoryNode getDescendantsByParentAsTree(@NonNull ParentableDirectory parent);

}
