/*
 * Tree node pairing a directory with a mutable list of child nodes, filled through addChild, for
 * example by convertTree.
 */
package cz.sollania.portaro.file.directory;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Adresář s jeho podadresáři (strom adresářů).
 */
@Value
public class DirectoryNode implements AddableChildrenable<DirectoryNode> {

    @NonNull ParentableDirectory directory;
    @NonNull List<DirectoryNode> children = new ArrayList<>();

    @Override
    public List<DirectoryNode> children() {
        return children;
    }

    @Override
    public void addChild(DirectoryNode child) {
        children.add(child);
    }
}
