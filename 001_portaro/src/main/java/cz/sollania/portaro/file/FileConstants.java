/*
 * Shared constants of the file module: scalar datatypes for file-category and directory values,
 * and the download URI template.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.datatype.ScalarDatatype;

public class FileConstants {

    public static class Datatype {
        public static final ScalarDatatype FILE_CATEGORY = cz.sollania.portaro.datatype.Datatype.scalar("FILE_CATEGORY");
        public static final ScalarDatatype DIRECTORY = cz.sollania.portaro.datatype.Datatype.scalar("DIRECTORY");
    }

    public static class Web {
        /**
         * Expanding with fileId 42 gives "/files/42".
         */
        public static final org.springframework.web.util.UriTemplate FILE_DOWNLOAD_URI_TEMPLATE = new org.springframework.web.util.UriTemplate("/files/{fileId}");
    }

}
