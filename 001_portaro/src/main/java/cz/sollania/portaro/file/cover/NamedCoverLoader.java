/*
 * A cover loader that also reports the name of its service.
 */
package cz.sollania.portaro.file.cover;

public interface NamedCoverLoader extends CoverLoader {

    String getServiceName();

}
