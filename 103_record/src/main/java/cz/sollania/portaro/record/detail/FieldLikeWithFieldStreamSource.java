/*
 * Field-like type that is also a field stream source of its own kind.
 */
package cz.sollania.portaro.record.detail;

public interface FieldLikeWithFieldStreamSource
	extends FieldLike, FieldStreamSource<FieldLikeWithFieldStreamSource> {

}
