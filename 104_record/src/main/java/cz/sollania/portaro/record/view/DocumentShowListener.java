/*
 * Callback interface that receives a rich document when it is shown.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.record.document.RichDocument;

public interface DocumentShowListener {

    void documentShowed(RichDocument d);

}
