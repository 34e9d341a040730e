package cz.sollania.portaro;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * A GreenMail SMTP server on a free localhost port, and the program's own mail settings (ini_file
 * section EMAIL of the root department) pointing at it; start it before the program, which reads
 * the settings then.
 */
final class LocalSmtp {

    static final String SENDER_ADDRESS = "library@portaro.test";

    static GreenMail start() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        try (Connection connection = RunningProgram.connect()) {
            try (PreparedStatement delete = connection.prepareStatement("delete from ini_file where fk_sekce = 'EMAIL' and fk_pujc = 1 and fk_klic in ('SMTP_SERVER_ADDRESS', 'SMTP_SERVER_PORT', 'SMTP_SENDER_ADDRESS')")) {
                delete.executeUpdate();
            }
            try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EMAIL', ?, 1, ?)")) {
                for (String[] setting : new String[][] {{"SMTP_SERVER_ADDRESS", "localhost"}, {"SMTP_SERVER_PORT", String.valueOf(greenMail.getSmtp().getPort())}, {"SMTP_SENDER_ADDRESS", SENDER_ADDRESS}}) {
                    insert.setString(1, setting[0]);
                    insert.setString(2, setting[1]);
                    insert.executeUpdate();
                }
            }
        }
        return greenMail;
    }
}
