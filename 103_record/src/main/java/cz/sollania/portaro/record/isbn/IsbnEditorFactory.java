/*
 * Supplies the default scannable text editor for ISBN input, limited to between 7 and 20
 * characters.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.form.editor2.scannabletext.ScannableTextValueEditor;

public class IsbnEditorFactory {

    public static ScannableTextValueEditor createDefault() {
        return ScannableTextValueEditor.getEmptyEditor()
                .withMinLength(7)
                .withMaxLength(20);
    }
}
