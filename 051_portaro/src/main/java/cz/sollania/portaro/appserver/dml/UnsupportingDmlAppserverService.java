package cz.sollania.portaro.appserver.dml;

/**
 * For where no appserver is at hand (the stand-alone updaters): it sends no table writes.
 */
public class UnsupportingDmlAppserverService implements DmlAppserverService {
}
