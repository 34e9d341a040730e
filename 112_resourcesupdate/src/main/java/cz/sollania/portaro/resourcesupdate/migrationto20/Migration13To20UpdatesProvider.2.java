package cz.sollania.portaro.resourcesupdate.migrationto20;

import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.UpdatesProvider;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class Migration13To20UpdatesProvider implements UpdatesProvider {
    private static final Logger logger = LoggerFactory.getLogger(Migration13To20UpdatesProvider.class);
    private final UpdateFactory f;
    private final JdbcTemplate jdbcTemplate;

    private void fill2() {
        add(2500, f.sql("CREATE DOMAIN GENERATORY_NOTNULL AS BIGINT NOT NULL"));
        add(2505, f.sql("ALTER TABLE DEF_PUJC ADD JE_UK BOOLEAN DEFAULT 0"));
        add(2510, f.sql("ALTER TABLE DEF_PUJC ADD SIGLA STRING_07"));
        add(2515, f.sql("ALTER TABLE DEF_PUJC ADD JE_ONLINE BOOLEAN DEFAULT 1"));
        add(2520, f.sql("ALTER TABLE DEF_PUJC ADD ID_BUDOVA_PUV SMALL_NULL"));
        add(2525, f.sql("ALTER TABLE DEF_PUJC ADD FK_NADR SMALL_NULL"));
        add(2530, f.sql("ALTER TABLE DEF_PUJC ADD CONSTRAINT FK_PUJC_NADR FOREIGN KEY (FK_NADR) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2535, f.sql("ALTER TABLE DEF_PUJC ADD JE_EXEMP boolean DEFAULT 0"));
        add(2540, f.sql("INSERT INTO DEF_PUJC (ID_PUJC, NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA_PUV, FK_NADR, JE_EXEMP)\n" +
                "VALUES (0, 'Knihovna', 0, 0, NULL, 1, NULL, NULL, 1)"));
        add(2545, f.sql("UPDATE DEF_PUJC p\n" +
                "set\n" +
                "    NAZEV = (select nazev from def_budova where p.fk_budova = id_budova),\n" +
                "    FK_NADR = 0,\n" +
                "    ID_BUDOVA_PUV = p.fk_budova\n" +
                "WHERE FK_BUDOVA IN (SELECT FK_BUDOVA from DEF_PUJC where fk_budova > 0 GROUP by FK_BUDOVA HAVING count(FK_BUDOVA) = 1)"));
        add(2550, f.sql("INSERT INTO DEF_PUJC (ID_PUJC, NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA_PUV, FK_NADR)\n" +
                "SELECT coalesce(DEF_BUDOVA.NEW_ID_PUJC, (SELECT MAX(ID_PUJC)+1 FROM DEF_PUJC)), NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA, 0 \n" +
                "FROM DEF_BUDOVA\n" +
                "WHERE ID_BUDOVA IN (SELECT FK_BUDOVA from DEF_PUJC GROUP by FK_BUDOVA HAVING count(FK_BUDOVA) > 1)"));
        add(2555, f.sql("INSERT INTO DEF_PUJC (ID_PUJC, NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA_PUV, FK_NADR)\n" +
                "SELECT coalesce(DEF_BUDOVA.NEW_ID_PUJC, (SELECT MAX(ID_PUJC)+1 FROM DEF_PUJC)), NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA, 0 \n" +
                "FROM DEF_BUDOVA\n" +
                "WHERE ID_BUDOVA IN (select id_budova from def_budova where not exists (select id_pujc from def_pujc where id_budova = fk_budova))"));
        add(2560, f.sql("UPDATE DEF_PUJC podr set FK_NADR = (SELECT ID_PUJC FROM DEF_PUJC nadr WHERE nadr.ID_BUDOVA_PUV = podr.FK_BUDOVA)\n" +
                "WHERE podr.FK_NADR IS NULL AND podr.id_pujc != 0"));
        add(2565, f.sql("UPDATE DEF_PUJC set JE_EXEMP = 1 where ID_BUDOVA_PUV is not null"));
        add(2570, f.sql("COMMENT ON COLUMN DEF_PUJC.JE_EXEMP IS 'Priznak, zda lze tuto pujcovnu nastavovat exemplarum'"));
        add(2575, f.sql("ALTER TABLE CENTRAL_MAPA_FONDU ADD FK_PUJC SMALL_NULL"));
        add(2580, f.sql("ALTER TABLE CENTRAL_MAPA_FONDU ADD CONSTRAINT FK_CENTRAL_MAPA_FONDU_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2585, f.sql("UPDATE CENTRAL_MAPA_FONDU curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2590, f.sql("ALTER TABLE poz_rez ADD pujcovny STRING_100"));
        add(2595, f.sql("update poz_rez set pujcovny = ''"));
        add(2600, f.database(jdbcTemplate -> {
                    List<Map<String,Object>> query = jdbcTemplate.query("SELECT id_pozrez, budovy FROM poz_rez WHERE budovy IS NOT NULL", new ColumnMapRowMapper());
                    Map<Long, Long> buildingToRentalConversionTable = getBuildingToRentalConversionTable(jdbcTemplate);
                    logger.warn("Batch update of POZ_REZ.PUJCOVNY - " + query.size() + " rows with conversion table " + buildingToRentalConversionTable);
                    jdbcTemplate.batchUpdate("UPDATE poz_rez SET pujcovny = ? WHERE id_pozrez = ?", new BatchPreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps, int i) throws SQLException {
                            Map<String, Object> row = query.get(i);
                            Long idPozrez = (Long)row.get("id_pozrez");
                            String oldVal = (String) row.get("budovy");
                            String newVal = convertBuildingsToRentalsString(oldVal, ";", ";", buildingToRentalConversionTable);
                            logger.warn("Updating POZ_REZ - BUDOVY: \"" + oldVal + "\" -> PUJCOVNY: \"" + newVal + "\" of id_pozrez " + idPozrez);
                            ps.setString(1, newVal);
                            ps.setLong(2, idPozrez);
                        }

                        @Override
                        public int getBatchSize() {
                            return query.size();
                        }
                    });
                })
        );
        add(2605, f.sql("ALTER TABLE DEF_CTENKAT_BUD ADD FK_PUJC SMALL_NULL"));
        add(2610, f.sql("UPDATE DEF_CTENKAT_BUD curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2615, f.sql("ALTER TABLE ZAL_UZIV ADD FK_PUJC SMALL_NULL"));
        add(2620, f.sql("UPDATE ZAL_UZIV curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2625, f.sql("ALTER TABLE DEF_UZIV ADD FK_PUJC SMALL_NULL"));
        add(2630, f.sql("UPDATE DEF_UZIV curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2635, f.sql("create or alter procedure LOG_IN_USER (\n" +
                "    JMENO type of STRING_40,\n" +
                "    HESLO type of STRING_10)\n" +
                "returns (\n" +
                "    ID_UZIV SMALL_NULL,\n" +
                "    UROVEN SMALL_NULL,\n" +
                "    ID_GROUP SMALL_NULL,\n" +
                "    TISK_JMENO STRING_60,\n" +
                "    KOD STRING_03,\n" +
                "    JE_SERVIS SMALL_NULL,\n" +
                "    ROW_ID GENERATORY_NOTNULL,\n" +
                "    DB_UZIV STRING_30,\n" +
                "    JE_SERVIS_WWW SMALL_NULL,\n" +
                "    VAL_KOD_WWW STRING_20)\n" +
                "as\n" +
                "begin\n" +
                "    id_uziv = NULL;\n" +
                "    row_id = rdb$get_context('USER_SESSION', 'LOGIN_SESSION_ID');\n" +
                "    db_uziv = CURRENT_USER;\n" +
                "\n" +
                "    for select id_uziv, uroven, fk_group, tisk_jmeno, kod, je_servis, je_servis_www, val_kod_www\n" +
                "            from def_uziv where heslo = :heslo and jmeno = :jmeno and je_povol = 1\n" +
                "            into :id_uziv, :uroven, :id_group, :tisk_jmeno, :kod, :je_servis, :je_servis_www, :VAL_KOD_WWW\n" +
                "    do begin\n" +
                "        rdb$set_context('USER_SESSION', 'LOGGED_USER_ID', :id_uziv);\n" +
                "        if (row_id is not null) then\n" +
                "        begin\n" +
                "            if (CURRENT_USER = 'KATALOG') then\n" +
                "            begin\n" +
                "                update log_uziv set fk_uziv = :id_uziv, posl_cas = 'NOW' where id = :row_id;\n" +
                "                update log_uziv set logoff_time = coalesce(posl_cas, login_time), connected = 0\n" +
                "                    where connected = 1 and fk_uziv = :id_uziv and (current_timestamp - POSL_CAS) > 1;\n" +
                "                db_uziv = 'KATALOG_UPD';\n" +
                "            end\n" +
                "            if (CURRENT_USER = 'SQLKPWIN') then\n" +
                "            begin\n" +
                "                update log_uziv_kpwinsql set logoff_time = 'NOW' where id = :row_id and logoff_time is null;\n" +
                "                insert into log_uziv_kpwinsql (client_ip, login_time, logoff_time, id, fk_uziv) values (rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'NOW', null, :row_id, :id_uziv);\n" +
                "            end\n" +
                "            if (CURRENT_USER = 'OPAC') then\n" +
                "            begin\n" +
                "                insert into log_uziv_opac_edit (fk_uziv, client_ip, login_time, logoff_time, connected, posl_cas)\n" +
                "                    values (:id_uziv, rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'NOW', null, 1, 'NOW')\n" +
                "                    returning (id) into :row_id;\n" +
                "            end\n" +
                "        end\n" +
                "        suspend;\n" +
                "    end\n" +
                "end"));
        add(2640, f.sql("ALTER TABLE HL_REVI ADD FK_PUJC SMALL_NULL"));
        add(2645, f.sql("ALTER TABLE HL_REVI ADD CONSTRAINT FK_HL_REVI_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2646, f.disableTrigger("TRG_HL_REVI_BI0_INIT"));
        add(2647, f.disableTrigger("TRG_HL_REVI_BI1_CREATE"));
        add(2648, f.disableTrigger("TRG_HL_REVI_BU0_INIT"));
        add(2650, f.sql("UPDATE HL_REVI curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2655, f.sql("CREATE OR ALTER TRIGGER TRG_HL_REVI_BI0_INIT FOR HL_REVI\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.id_revi is null or new.id_revi <= 0) then\n" +
                "        new.id_revi = next value for seq_id_hl_revi;\n" +
                "\n" +
                "    if (new.datum_zal is null) then\n" +
                "        new.datum_zal = 'TODAY';\n" +
                "\n" +
                "    if (new.fk_dokfond = 0) then\n" +
                "        new.fk_dokfond = null;\n" +
                "\n" +
                "    if (new.FK_PUJC = 0) then\n" +
                "        new.FK_PUJC = null;\n" +
                "\n" +
                "    if (new.sign_pref is null) then\n" +
                "        new.sign_do = null;\n" +
                "\n" +
                "end"));
        add(2660, f.sql("create or alter procedure SPROC_PRIRC_TRID (\n" +
                "    IDENT STRING_30)\n" +
                "returns (\n" +
                "    TRIDN STRING_30)\n" +
                "as\n" +
                "declare variable I SMALL_NOTNULL;\n" +
                "declare variable ZNAK varchar(1) character set WIN1250;\n" +
                "declare variable POZICE SMALL_NOTNULL;\n" +
                "declare variable TRETINA STRING_10;\n" +
                "begin\n" +
                "    i = 1;\n" +
                "    pozice = 1;\n" +
                "    tretina = '';\n" +
                "\n" +
                "    while (i <= 10) do\n" +
                "    begin\n" +
                "        znak = substring(ident from i for 1);\n" +
                "        if (znak >= '0' and znak <= '9') then\n" +
                "            i = 11;\n" +
                "        else begin\n" +
                "            tretina = tretina || upper(znak); pozice = pozice + 1;\n" +
                "        end\n" +
                "        i = i + 1;\n" +
                "    end\n" +
                "    tridn = rpad(tretina, 10, ' ');\n" +
                "    tretina = '';\n" +
                "    i = 1;\n" +
                "    while (i <= 10) do begin\n" +
                "        znak = substrlen(ident, pozice, 1);\n" +
                "        if (znak >= '0' and znak <= '9') then begin\n" +
                "            tretina = tretina || upper(znak); pozice = pozice + 1;\n" +
                "        end else\n" +
                "            i = 11;\n" +
                "        i = i + 1;\n" +
                "    end\n" +
                "    tridn = tridn || lpad(tretina, 10, ' ');\n" +
                "    tridn = tridn || upper(substrlen(ident, pozice, 10));\n" +
                "    suspend;\n" +
                "end"));
        add(2665, f.sql("CREATE OR ALTER TRIGGER TRG_HL_REVI_BU0_INIT FOR HL_REVI\n" +
                "ACTIVE BEFORE UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.fk_dokfond = 0) then\n" +
                "        new.fk_dokfond = null;\n" +
                "\n" +
                "    if (new.FK_PUJC = 0) then\n" +
                "        new.FK_PUJC = null;\n" +
                "\n" +
                "    if (new.sign_pref is null) then\n" +
                "        new.sign_do = null;\n" +
                "\n" +
                "    select CIS_UZIV from sproc_get_uziv_cas into new.fk_uziv_posl;\n" +
                "\n" +
                "end"));
        add(2670, f.sql("create or alter procedure SPROC_REVIZE_SIGN_OK (\n" +
                "    EXEMP_SG STRING_30,\n" +
                "    REVI_SG_OD STRING_30,\n" +
                "    REVI_SG_DO STRING_30)\n" +
                "returns (\n" +
                "    SG_OK BOOLEAN)\n" +
                "as\n" +
                "begin\n" +
                "\n" +
                "    sg_ok = 1;\n" +
                "    if (revi_sg_do = '') then revi_sg_do = null;\n" +
                "    if (revi_sg_od = '') then revi_sg_od = null;\n" +
                "\n" +
                "    if (revi_sg_od is not null) then\n" +
                "    begin\n" +
                "        if (exemp_sg is not null) then\n" +
                "        begin\n" +
                "            if (revi_sg_do is null) then\n" +
                "            begin\n" +
                "                if (revi_sg_od != substrlen(exemp_sg, 1, strlen(revi_sg_od))) then\n" +
                "                    sg_ok = 0;\n" +
                "                end else begin\n" +
                "                    select tridn from sproc_prirc_trid(:exemp_sg)\n" +
                "                        into :exemp_sg;\n" +
                "\n" +
                "                    select tridn from sproc_prirc_trid(:revi_sg_od)\n" +
                "                        into :revi_sg_od;\n" +
                "\n" +
                "                    select tridn from sproc_prirc_trid(:revi_sg_do)\n" +
                "                        into :revi_sg_do;\n" +
                "\n" +
                "                    if (exemp_sg < revi_sg_od or exemp_sg > revi_sg_do ) then\n" +
                "                        sg_ok = 0;\n" +
                "                end\n" +
                "        end else\n" +
                "            sg_ok = 0;\n" +
                "    end\n" +
                "\n" +
                "    suspend;\n" +
                "end"));
        add(2675, f.sql("create or alter procedure SPROC_ZAPIS_DO_REVIZE_DATA (\n" +
                "    BC STRING_30,\n" +
                "    SG STRING_30,\n" +
                "    LOK STRING_20,\n" +
                "    PUJC SMALL_NULL,\n" +
                "    FOND SMALL_NOTNULL)\n" +
                "as\n" +
                "declare variable REVI_LOK STRING_512;\n" +
                "declare variable REVI_ID SMALL_NOTNULL;\n" +
                "declare variable REVI_FOND SMALL_NULL;\n" +
                "declare variable REVI_SG_OD STRING_30;\n" +
                "declare variable REVI_SG_DO STRING_30;\n" +
                "declare variable REVI_PUJC SMALL_NULL;\n" +
                "declare variable TAB_INDEX STRING_10;\n" +
                "declare variable SQL_COMMAND STRING_512;\n" +
                "declare variable SG_OK BOOLEAN;\n" +
                "begin\n" +
                "    lok = trim(lok);\n" +
                "    bc = trim(bc);\n" +
                "    sg = trim(sg);\n" +
                "\n" +
                "    for select id_revi, revi_lokace, fk_dokfond, sign_pref, sign_do, fk_pujc\n" +
                "        from hl_revi where status < 2\n" +
                "        into :revi_id, :revi_lok, :revi_fond, :revi_sg_od, :revi_sg_do, :revi_PUJC\n" +
                "    do begin\n" +
                "        revi_lok = ';' || revi_lok || ';';\n" +
                "        tab_index = revi_id;\n" +
                "        if (revi_sg_do = '') then revi_sg_do = null;\n" +
                "        if (revi_sg_od = '') then revi_sg_od = null;\n" +
                "\n" +
                "        if (revi_id < 10) then\n" +
                "            tab_index = '00' || tab_index;\n" +
                "        else\n" +
                "            if (revi_id < 100) then\n" +
                "                tab_index = '0' || tab_index;\n" +
                "\n" +
                "        if (revi_fond is null or revi_fond = fond) then\n" +
                "        begin\n" +
                "            if (revi_PUJC is null or revi_PUJC = PUJC) then\n" +
                "            begin\n" +
                "                if (revi_lok is null or position(';' || lok || ';' in revi_lok) > 0) then\n" +
                "                begin\n" +
                "\n" +
                "                    select sg_ok from sproc_revize_sign_ok(:sg, :revi_sg_od, :revi_sg_do) into :sg_ok;\n" +
                "\n" +
                "                    if (sg_ok > 0) then\n" +
                "                    begin\n" +
                "                        sql_command = 'update or insert into aux_revi_' || tab_index || ' (kod, typ_zadani, poradi) values (?, 2, -1) matching (kod)';\n" +
                "                        execute statement (:sql_command) (:bc);\n" +
                "\n" +
                "end end end end end end"));
        add(2680, f.sql("ALTER TABLE KAT1_5 ADD FK_PUJC SMALL_NULL"));
        add(2685, f.sql("ALTER TABLE KAT1_5 ADD CONSTRAINT FK_KAT1_5_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2686, f.disableTrigger("TRG_KAT1_5_BU0_SETUSER"));
        add(2690, f.sql("UPDATE KAT1_5 curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2695, f.sql("ALTER TABLE POL_VYMSOUB ADD FK_PUJC SMALL_NULL"));
        add(2700, f.sql("UPDATE POL_VYMSOUB curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2705, f.sql("ALTER TABLE POL_VYMFOND ADD FK_PUJC SMALL_NOTNULL"));
        add(2710, f.sql("UPDATE POL_VYMFOND curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2715, f.sql("create or alter procedure SPROC_SHOW_POLVYMSOUB (\n" +
                "    SOUB_ID INT_NULL)\n" +
                "returns (\n" +
                "    PRIR_CISLO STRING_30,\n" +
                "    FK_PUJC SMALL_NULL,\n" +
                "    PORADI SMALL_NULL,\n" +
                "    POCET_DNI SMALL_NULL,\n" +
                "    DATUM_IN TYPEDATE,\n" +
                "    DATUM_OUT TYPEDATE,\n" +
                "    NAZEV_PUJC STRING_50,\n" +
                "    NAZEV UTF_250,\n" +
                "    ID_ZAZ INT_NULL,\n" +
                "    ID_EX INT_NULL,\n" +
                "    TRIDNAZ STRING_40)\n" +
                "as\n" +
                "BEGIN\n" +
                "FOR\n" +
                "    select id_ex, coalesce(prir_cislo, signatura, bar_cod), nazev, id_zaz, tridnaz\n" +
                "        from pol_vymsoub join kat1_5 on pol_vymsoub.fk_ex = kat1_5.id_ex\n" +
                "        join kat1_4 on kat1_5.fk_zaz = kat1_4.id_zaz\n" +
                "        where fk_vsoub = :soub_id into :id_ex, :prir_cislo, :nazev, :id_zaz, :tridnaz\n" +
                "    do begin\n" +
                "        FK_PUJC = null;\n" +
                "        PORADI = null;\n" +
                "        POCET_DNI = null;\n" +
                "        DATUM_IN = null;\n" +
                "        DATUM_OUT = null;\n" +
                "        NAZEV_PUJC = null;\n" +
                "\n" +
                "        select fk_PUJC, pol_vymfond.poradi, pocet_dni, datum_in, NAZEV\n" +
                "            from pol_vymfond join def_PUJC on fk_PUJC = id_PUJC\n" +
                "            where fk_ex = :id_ex and aktivni = 1\n" +
                "            into :fk_pujc, :poradi, :pocet_dni, :datum_in, :NAZEV_PUJC;\n" +
                "        DATUM_OUT = DATUM_IN + POCET_DNI;\n" +
                "\n" +
                "        SUSPEND;\n" +
                "    END\n" +
                "END"));
        add(2720, f.sql("create or alter procedure SPROC_NAJDI_IDEX (\n" +
                "    IDENT_PRSG STRING_30,\n" +
                "    IDENT_BARC STRING_30)\n" +
                "returns (\n" +
                "    ID_EX GENERATORY_NOTNULL,\n" +
                "    VYPKAT STRING_01,\n" +
                "    LOKACE STRING_20,\n" +
                "    FK_PUJC SMALL_NULL,\n" +
                "    STATUS SMALL_NULL,\n" +
                "    NAZEV UTF_250,\n" +
                "    VYPUJCKA SMALL_NULL,\n" +
                "    BAR_COD STRING_15,\n" +
                "    PRIR_CISLO STRING_30,\n" +
                "    SIGNATURA STRING_30,\n" +
                "    CTENAR INT_NULL,\n" +
                "    AUTOR UTF_60,\n" +
                "    ID_ZAZ GENERATORY_NULL,\n" +
                "    TEMSKUP STRING_04,\n" +
                "    CENA MONEY,\n" +
                "    UBYTEK INT_NULL,\n" +
                "    FOND SMALL_NULL,\n" +
                "    POCET SMALL_NULL,\n" +
                "    POZNAMKA type of column KAT1_5.POZNAMKA)\n" +
                "as\n" +
                "declare variable BARC_LEN SMALL_NOTNULL;\n" +
                "declare variable PRSG_NUM STRING_30;\n" +
                "declare variable JE_TIT BOOLEAN;\n" +
                "declare variable TEMP_LEN SMALL_NOTNULL;\n" +
                "declare variable STR_LEN UTF_20;\n" +
                "begin\n" +
                "    barc_len = 15;\n" +
                "    select ff.rdb$field_length as pocet\n" +
                "        from rdb$relation_fields rf join rdb$fields ff on rf.rdb$field_source = ff.rdb$field_name\n" +
                "        where rf.rdb$field_name = 'BAR_COD' and rf.rdb$relation_name = 'KAT1_5'\n" +
                "        into :barc_len;\n" +
                "\n" +
                "    temp_len = 0;\n" +
                "    str_len = '';\n" +
                "    select first 1 hodnota from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'BCVALIDLEN' order by fk_pujc into :str_len;\n" +
                "    if (str_len = '') then\n" +
                "        select defval from ini_keys where fk_sekce = 'VYPUC' and id_klic = 'BCVALIDLEN' into :str_len;\n" +
                "\n" +
                "    select vysledek from sproc_conv_to_num(:str_len, :barc_len) into :temp_len;\n" +
                "\n" +
                "    if (temp_len > 5 and temp_len < barc_len) then\n" +
                "        barc_len = temp_len;\n" +
                "\n" +
                "    prsg_num = ident_barc;\n" +
                "    ident_barc = substrlen(ident_barc, 1, barc_len);\n" +
                "\n" +
                "    for select id_ex, fk_vypkat, fk_lokace, FK_PUJC, fk_status, bar_cod, prir_cislo, signatura, kat1_5.fk_zaz, fk_temskup, cena, fk_ubytek, kat1_5.fk_dokfond, pocet_ks,\n" +
                "            (select je_tit from def_vypkat where kat1_5.fk_vypkat = id_vypkat), kat1_5.poznamka\n" +
                "            from kat1_5\n" +
                "            where bar_cod = :ident_barc or bar_cod = :ident_prsg or\n" +
                "                  signatura = :prsg_num or signatura = :ident_prsg or\n" +
                "                  prir_cislo = :prsg_num or prir_cislo = :ident_prsg  or\n" +
                "                  rfid_uid = :prsg_num or rfid_uid = :ident_prsg\n" +
                "            into :id_ex, :vypkat, :lokace, :fk_pujc, :status, :bar_cod, :prir_cislo, :signatura, :id_zaz, :temskup, :cena, :ubytek, :fond, :pocet, :je_tit, :poznamka\n" +
                "    do begin\n" +
                "\n" +
                "        select nazev, autor from kat1_4 where :id_zaz = id_zaz into :nazev, :autor;\n" +
                "\n" +
                "        if (je_tit > 0) then\n" +
                "        begin\n" +
                "            vypujcka = null;\n" +
                "            ctenar = null;\n" +
                "        end else begin\n" +
                "            select max(cis_reze), max(fk_cten) from vypuc where vypuc.fk_ex = :id_ex\n" +
                "                into :vypujcka, :ctenar;\n" +
                "        end\n" +
                "        suspend;\n" +
                "    end\n" +
                "end"));
        add(2725, f.sql("create or alter procedure SPROC_ZAPIS_DO_REVIZE (\n" +
                "    ID_EX GENERATORY_NOTNULL)\n" +
                "as\n" +
                "declare variable BC STRING_30;\n" +
                "declare variable SG STRING_30;\n" +
                "declare variable PC STRING_30;\n" +
                "declare variable LOK STRING_20;\n" +
                "declare variable PUJC SMALL_NULL;\n" +
                "declare variable FOND SMALL_NULL;\n" +
                "begin\n" +
                "    bc = null;\n" +
                "\n" +
                "    select bar_cod, signatura, prir_cislo, fk_lokace, fk_PUJC, fk_dokfond from kat1_5 where id_ex = :id_ex\n" +
                "        into :bc, :sg, :pc, :lok, :PUJC, :fond;\n" +
                "\n" +
                "    if (bc is null) then\n" +
                "        bc = pc;\n" +
                "    if (bc is null) then\n" +
                "        bc = sg;\n" +
                "    if (bc is not null) then\n" +
                "    begin\n" +
                "        execute procedure sproc_zapis_do_revize_data(:bc, :sg, :lok, :PUJC, :fond);\n" +
                "    end\n" +
                "end"));
        add(2730, f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_BI0_SETUSERINIT FOR KAT1_5\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv, new.datcas;\n" +
                "\n" +
                "    if ((new.fk_lokace is null) or (new.fk_vypkat is null) or (new.fk_temskup is null) or (new.fk_status is null) or (new.fk_zpnab is null)) then\n" +
                "    begin\n" +
                "\n" +
                "        if (new.id_ex > 0) then exception exc_neplatny_klic;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.id_ex is null or new.id_ex <= 0 ) then\n" +
                "        select next value for seq_id_ex from rdb$database into new.id_ex;\n" +
                "\n" +
                "    if (new.datum is null) then\n" +
                "        new.datum = 'TODAY';\n" +
                "\n" +
                "    if (trim(new.bar_cod) = '') then\n" +
                "        new.bar_cod = null;\n" +
                "\n" +
                "    if (trim(new.prir_cislo) = '') then\n" +
                "        new.prir_cislo = null;\n" +
                "\n" +
                "    if (trim(new.signatura) = '') then\n" +
                "        new.signatura = null;\n" +
                "\n" +
                "    if (new.fk_dokfond is null) then\n" +
                "        select fk_dokfond from kat1_4 where id_zaz = new.fk_zaz into new.fk_dokfond;\n" +
                "\n" +
                "    /* Prioritne ON-LINE budovy */\n" +
                "    if (new.fk_pujc is null) then\n" +
                "    begin\n" +
                "\n" +
                "        select first 1 db.id_pujc\n" +
                "            from def_pujc_lok dpl\n" +
                "            join def_pujc dp on dpl.fk_pujc = dp.id_pujc\n" +
                "            join def_pujc db on db.id_pujc = dp.fk_nadr\n" +
                "            where db.je_online = 1 and dpl.fk_lokace = new.fk_lokace order by db.id_pujc\n" +
                "            into new.fk_pujc;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    /* Kdyz takovy nejsou tak OFFLINE */\n" +
                "    if (new.fk_pujc is null) then\n" +
                "    begin\n" +
                "\n" +
                "        select first 1 db.id_pujc\n" +
                "            from def_pujc_lok dpl\n" +
                "            join def_pujc dp on dpl.fk_pujc = dp.id_pujc\n" +
                "            join def_pujc db on db.id_pujc = dp.fk_nadr\n" +
                "            where dpl.fk_lokace = new.fk_lokace order by db.id_pujc\n" +
                "            into new.fk_pujc;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    /* Kdyz nejde urcit budovu - koncim * - docasne zruseno / if (new.fk_budova is null) then if (new.id_ex > 0) then exception exc_neplatny_klic;*/  /* Urceni neurceneho poradi */\n" +
                "\n" +
                "    if (new.poradi = 0 or new.poradi is null ) then\n" +
                "    begin\n" +
                "\n" +
                "        select max(poradi) + 1 from kat1_5 where fk_zaz = new.fk_zaz into new.poradi;\n" +
                "\n" +
                "        if (new.poradi = 0 or new.poradi is null ) then\n" +
                "            new.poradi = 1;\n" +
                "    end\n" +
                "\n" +
                "    if (new.fk_zpus_zal is null) then\n" +
                "        new.fk_zpus_zal = 0;\n" +
                "\n" +
                "end"));
        add(2735, f.sql("ALTER TABLE LOG_EXEMP ADD FK_PUJC SMALL_NULL"));
        add(2740, f.sql("UPDATE LOG_EXEMP curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.BUDOVA)"));
        add(2765, f.sql("ALTER TABLE POL_VYMSEZN ADD FK_PUJC SMALL_NOTNULL"));
        add(2770, f.sql("ALTER TABLE POL_VYMSEZN ADD CONSTRAINT FK_POL_VYMSEZN_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2775, f.sql("UPDATE POL_VYMSEZN curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2780, f.sql("ALTER TABLE VAZ_CTEN_BUD ADD FK_PUJC SMALL_NULL"));
        add(2785, f.sql("UPDATE VAZ_CTEN_BUD curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2790, f.sql("CREATE TABLE VAZ_CTEN_PUJC (\n" +
                "    FK_CTEN    INT_NONULL,\n" +
                "    FK_PUJC  SMALL_NOTNULL\n" +
                ")"));
        add(2795, f.grantSelect("VAZ_CTEN_PUJC", "KATALOG"));
        add(2800, f.grantSelect("VAZ_CTEN_PUJC", "OPAC"));
        add(2805, f.grant("ALL", "VAZ_CTEN_PUJC", "SQLKPWIN", true));
        add(2810, f.sql("INSERT INTO VAZ_CTEN_PUJC (FK_CTEN,FK_PUJC) SELECT FK_CTEN,FK_PUJC FROM VAZ_CTEN_BUD"));
        add(2815, f.sql("ALTER TABLE VAZ_UZIV_BUDOVA ADD FK_PUJC SMALL_NULL"));
        add(2820, f.sql("UPDATE VAZ_UZIV_BUDOVA curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA) WHERE curr.FK_BUDOVA is not null"));
        add(2825, f.sql("CREATE TABLE VAZ_UZIV_PUJC (\n" +
                "    FK_UZIV    INT_NONULL,\n" +
                "    FK_PUJC  SMALL_NOTNULL\n" +
                ")"));
        add(2830, f.grantSelect("VAZ_UZIV_PUJC", "KATALOG"));
        add(2835, f.grantSelect("VAZ_UZIV_PUJC", "OPAC"));
        add(2840, f.grant("ALL", "VAZ_UZIV_PUJC", "SQLKPWIN", true));
        add(2845, f.sql("INSERT INTO VAZ_UZIV_PUJC (FK_UZIV,FK_PUJC) SELECT DISTINCT FK_UZIV,FK_PUJC FROM VAZ_UZIV_BUDOVA"));
        add(2850, f.sql("INSERT INTO VAZ_UZIV_PUJC (FK_UZIV,FK_PUJC)\n" +
                "SELECT ID_UZIV,FK_PUJC FROM DEF_UZIV\n" +
                "WHERE\n" +
                "DEF_UZIV.FK_PUJC IS NOT NULL AND\n" +
                "NOT EXISTS (\n" +
                "    SELECT *\n" +
                "    from VAZ_UZIV_PUJC\n" +
                "    WHERE VAZ_UZIV_PUJC.FK_UZIV = DEF_UZIV.ID_UZIV and VAZ_UZIV_PUJC.FK_PUJC = DEF_UZIV.FK_PUJC\n" +
                ")"));
        add(2855, f.sql("ALTER TABLE VYPUC_BUDOVY ADD FK_PUJC SMALL_NULL"));
        add(2860, f.sql("UPDATE VYPUC_BUDOVY curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA) WHERE curr.FK_BUDOVA is not null"));
        add(2865, f.sql("CREATE TABLE VYPUC_REZE_PUJCOVNY (\n" +
                "    FK_VYPUC   GENERATORY NOT NULL/* GENERATORY = BIGINT */,\n" +
                "    FK_PUJC  SMALL_NOTNULL /* SMALL_NOTNULL = SMALLINT DEFAULT 0 NOT NULL */\n" +
                ")"));
        add(2870, f.sql("ALTER TABLE VYPUC_REZE_PUJCOVNY ADD CONSTRAINT PK_VYPUC_REZE_PUJCOVNY PRIMARY KEY (FK_VYPUC, FK_PUJC)"));
        add(2875, f.sql("ALTER TABLE VYPUC_REZE_PUJCOVNY ADD CONSTRAINT FK_VYPUC_REZE_PUJCOVNY_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC) ON DELETE CASCADE"));
        add(2890, f.sql("ALTER TABLE VYPUC_REZE_PUJCOVNY ADD CONSTRAINT FK_VYPUC_REZE_PUJCOVNY_VYP FOREIGN KEY (FK_VYPUC) REFERENCES VYPUC2 (ID_VYPUC) ON DELETE CASCADE"));
        add(2895, f.grantSelect("VYPUC_REZE_PUJCOVNY", "KATALOG"));
        add(2900, f.grantSelect("VYPUC_REZE_PUJCOVNY", "OPAC"));
        add(2905, f.grant("ALL", "VYPUC_REZE_PUJCOVNY", "SQLKPWIN", true));
        add(2910, f.sql("INSERT INTO VYPUC_REZE_PUJCOVNY (FK_VYPUC,FK_PUJC) SELECT DISTINCT FK_VYPUC,FK_PUJC FROM VYPUC_BUDOVY"));
        add(2915, f.sql("create or alter procedure SPROC_SELFCHECK_VRAT_KOS (\n" +
                "    IDEX integer)\n" +
                "returns (\n" +
                "    KOS integer,\n" +
                "    POM varchar(20) character set WIN1250)\n" +
                "as\n" +
                "declare variable FKZAZ bigint;\n" +
                "declare variable JEREZE bigint;\n" +
                "declare variable JEUPOM bigint;\n" +
                "declare variable VYPKAT char(1);\n" +
                "declare variable LOKACE varchar(20);\n" +
                "declare variable SIGNATURA varchar(30) character set WIN1250;\n" +
                "begin\n" +
                "     KOS = 0;\n" +
                "     select fk_lokace, fk_vypkat, fk_zaz, signatura from kat1_5 where id_ex = :idex\n" +
                "      into :lokace, :vypkat, :fkzaz, :signatura;\n" +
                "     select first 1 fk_zaz from\n" +
                "             (select distinct fk_zaz, VYPUC_REZE_PUJCOVNY.fk_pujc from vypuc left join VYPUC_REZE_PUJCOVNY on vypuc.fk_vypuc = VYPUC_REZE_PUJCOVNY.fk_vypuc\n" +
                "                     where fk_zaz = :fkzaz and cis_reze between 1 and 50 and (dat_vyp +\n" +
                "dob_vyp) >= 'TODAY')\n" +
                "         where fk_pujc = 1 or fk_pujc is null into :jereze;\n" +
                "     select first 1 fk_ex from vypuc where fk_ex = :idex and (select fk_vypuc from upominky where upominky.fk_vypuc=vypuc.fk_vypuc) is not null into :jeupom;\n" +
                "     pom = signatura;\n" +
                "     jeupom = null;\n" +
                "\n" +
                "     if (:lokace <> '' and :jeupom is null ) then\n" +
                "     begin\n" +
                "         if ( (:vypkat <> 'J') and :lokace in ('1PBE', '1PBES',  '1PNL',  '1PNLS', '3MMN', '3MMB', '3MVN', '3MVB', '3DBE', '4DNL', '4SMP')\n" +
                "         and (signatura is null or ( not (:signatura like 'H%'))) ) then\n" +
                "          begin\n" +
                "        if (:jereze > 0) then\n" +
                "                 kos = 1;\n" +
                "             else\n" +
                "                 if( :lokace in ('1PBE', '1PBES', '1PNL', '1PNLS') ) then\n" +
                "                     KOS = 2;\n" +
                "                 else\n" +
                "                     if (:lokace in ('3MMN', '3MMB', '3MVN', '3MVB')) then\n" +
                "                         KOS = 3;\n" +
                "                     else\n" +
                "                         if (:lokace in ( '3DBE')) then\n" +
                "                             KOS = 4;\n" +
                "                         else\n" +
                "                             if (:lokace in ('4DNL', '4SMP')) then\n" +
                "                                 KOS = 5;\n" +
                "        end\n" +
                "  end\n" +
                "   suspend;\n" +
                "end"));
        add(2920, f.sql("create or alter procedure SPROC_SEZNAM_BUDOV_REZE (\n" +
                "    CIS_VYPUC INT_NONULL)\n" +
                "returns (\n" +
                "    PUJCOVNY STRING_100)\n" +
                "as\n" +
                "declare variable PUJCOVNA SMALL_NOTNULL;\n" +
                "begin\n" +
                "\n" +
                "    PUJCOVNY = '';\n" +
                "    for select fk_pujc from vypuc_reze_pujcovny where fk_vypuc = :cis_vypuc\n" +
                "        into :PUJCOVNA\n" +
                "    do begin\n" +
                "\n" +
                "        if (PUJCOVNY = '') then\n" +
                "            PUJCOVNY = PUJCOVNA;\n" +
                "        else\n" +
                "            PUJCOVNY = PUJCOVNY || ',' || PUJCOVNA;\n" +
                "    end\n" +
                "\n" +
                "    suspend;\n" +
                "end"));
        add(2925, f.sql("ALTER TABLE OPAC_LOG_SESSIONS ADD FK_PUJC SMALL_NULL"));
        add(2930, f.sql("UPDATE OPAC_LOG_SESSIONS curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA) where curr.fk_budova is not null"));
        add(2935, f.sql("ALTER TABLE OPAC_LOG_SESSIONS ADD JE_BOT BOOLEAN DEFAULT 0"));
        add(2940, f.sql("create or alter procedure SPROC_SPOCTI_KULTVZDEL (\n" +
                "    DATUM TYPEDATE not null)\n" +
                "returns (\n" +
                "    PUJCOVNA SMALL_NULL,\n" +
                "    PUJCOVNA_NADR SMALL_NULL,\n" +
                "    NAZEV_KULTVZDEL UTF_2000,\n" +
                "    KULT_POC INT_NONULL,\n" +
                "    KULT_NAV INT_NONULL,\n" +
                "    VZDEL_POC INT_NONULL,\n" +
                "    VZDEL_NAV INT_NONULL)\n" +
                "as\n" +
                "declare variable NAZEV STRING_60;\n" +
                "declare variable POPIS STRING_512;\n" +
                "begin\n" +
                "\n" +
                "    pujcovna = null;\n" +
                "    PUJCOVNA_NADR = null;\n" +
                "    kult_poc = 0;\n" +
                "    kult_nav = 0;\n" +
                "    vzdel_poc = 0;\n" +
                "    vzdel_nav = 0;\n" +
                "    nazev = '';\n" +
                "    popis = '';\n" +
                "    nazev_kultvzdel = '';\n" +
                "    for select nazev, popis from stat_kultvzdel where datum = :datum\n" +
                "        into :nazev, :popis\n" +
                "    do begin\n" +
                "        if (nazev is null or nazev = '') then\n" +
                "        begin\n" +
                "            nazev = popis;\n" +
                "            popis = null;\n" +
                "        end\n" +
                "        if (popis is null or popis = '') then\n" +
                "            nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev;\n" +
                "        else\n" +
                "            nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev || ' (' || popis || ')';\n" +
                "    end\n" +
                "    nazev_kultvzdel = substring(nazev_kultvzdel from 3);\n" +
                "    select coalesce(count(*), 0), coalesce(sum(pocet), 0) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU'\n" +
                "        into :kult_poc, :kult_nav;\n" +
                "    select coalesce(count(*), 0), coalesce(sum(pocet), 0) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ'\n" +
                "        into :vzdel_poc, :vzdel_nav;\n" +
                "    suspend;\n" +
                "\n" +
                "    pujcovna = null;\n" +
                "    for select nadr.id_pujc,\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and podr.fk_nadr = nadr.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and podr.fk_nadr = nadr.id_pujc), 0),\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and podr.fk_nadr = nadr.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and podr.fk_nadr = nadr.id_pujc), 0)\n" +
                "        from def_pujc nadr order by nadr.id_pujc\n" +
                "        into :PUJCOVNA_NADR, :kult_poc, :kult_nav, :vzdel_poc, :vzdel_nav\n" +
                "    do begin\n" +
                "\n" +
                "        nazev_kultvzdel = '';\n" +
                "        for select stat_kultvzdel.nazev, popis from stat_kultvzdel join def_pujc on fk_pujc = id_pujc where datum = :datum and fk_nadr = :PUJCOVNA_NADR\n" +
                "            into :nazev, :popis\n" +
                "        do begin\n" +
                "            if (nazev is null or nazev = '') then\n" +
                "            begin\n" +
                "                nazev = popis;\n" +
                "                popis = null;\n" +
                "            end\n" +
                "            if (popis is null or popis = '') then\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev;\n" +
                "            else\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev || ' (' || popis || ')';\n" +
                "        end\n" +
                "        nazev_kultvzdel = substring(nazev_kultvzdel from 3);\n" +
                "\n" +
                "        suspend;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    PUJCOVNA_NADR = null;\n" +
                "    for select id_pujc,\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and fk_pujc = def_pujc.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and fk_pujc = def_pujc.id_pujc), 0),\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and fk_pujc = def_pujc.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and fk_pujc = def_pujc.id_pujc), 0)\n" +
                "        from def_pujc order by id_pujc\n" +
                "        into :pujcovna, :kult_poc, :kult_nav, :vzdel_poc, :vzdel_nav\n" +
                "    do begin\n" +
                "\n" +
                "        nazev_kultvzdel = '';\n" +
                "        for select stat_kultvzdel.nazev, popis from stat_kultvzdel where datum = :datum and fk_pujc = :pujcovna\n" +
                "            into :nazev, :popis\n" +
                "        do begin\n" +
                "            if (nazev is null or nazev = '') then\n" +
                "            begin\n" +
                "                nazev = popis;\n" +
                "                popis = null;\n" +
                "            end\n" +
                "            if (popis is null or popis = '') then\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev;\n" +
                "            else\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev || ' (' || popis || ')';\n" +
                "        end\n" +
                "        nazev_kultvzdel = substring(nazev_kultvzdel from 3);\n" +
                "\n" +
                "        suspend;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "end"));

    }
}
