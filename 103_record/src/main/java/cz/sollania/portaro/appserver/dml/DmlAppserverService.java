package cz.sollania.portaro.appserver.dml;

/**
 * Table writes (insert, update, delete) sent to the appserver.
 */
public interface DmlAppserverService {
}
