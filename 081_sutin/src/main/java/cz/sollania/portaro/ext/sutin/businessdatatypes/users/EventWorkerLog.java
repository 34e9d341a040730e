package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

/**
 * A worker as written into the data of a sync event: its id (the SUTIN id or the user id) and name.
 */
public record EventWorkerLog(String id, String lastName, String firstName) {}
