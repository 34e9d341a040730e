/*
 * Names three cataloguing phases a record can be in: stub, cataloging, cataloged.
 */
package cz.sollania.portaro.record;

public enum RecordCatalogizationPhase
{
	STUB,
	CATALOGING,
	CATALOGED;
}
