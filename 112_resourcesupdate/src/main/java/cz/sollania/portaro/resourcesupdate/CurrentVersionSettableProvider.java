package cz.sollania.portaro.resourcesupdate;

/**
 * Where an update series keeps the version it has reached.
 */
public interface CurrentVersionSettableProvider {

    int getCurrentVersion();

    void setCurrentVersion(int version);
}
