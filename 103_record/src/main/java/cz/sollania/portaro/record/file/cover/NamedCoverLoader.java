package cz.sollania.portaro.record.file.cover;

/**
 * Cover loader that also gives the service name used to label its results and errors.
 */
public interface NamedCoverLoader extends CoverLoader {

    String getServiceName();

}
