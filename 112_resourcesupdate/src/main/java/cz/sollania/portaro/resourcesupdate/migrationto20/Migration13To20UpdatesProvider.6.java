package cz.sollania.portaro.resourcesupdate.migrationto20;

import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.UpdatesProvider;

public class Migration13To20UpdatesProvider implements UpdatesProvider {

    private final UpdateFactory f;

    private void fill11() {
        add(9000,
                f.sql(
                        "CREATE OR ALTER TRIGGER TRG_VYPUC2_AU0_LOGVYPUC FOR VYPUC2\n" +
                        "ACTIVE AFTER UPDATE POSITION 0\n" +
                        "AS\n" +
                        "declare variable akce small_null;\n" +
                        "declare variable uzivatel string_40;\n" +
                        "begin\n" +
                        "    akce = 0;\n" +
                        "    if (new.cis_reze = 0) then\n" +
                        "    begin\n" +
                        "        if (new.poc_prol > old.poc_prol)\n" +
                        "            then akce = 3;\n" +
                        "        if (new.poc_prol = 0 and old.cis_reze > 0)\n" +
                        "            then akce = 1;\n" +
                        "        if (new.dat_vr is distinct from old.dat_vr and new.dat_vr is not null)\n" +
                        "        then begin\n" +
                        "            if (akce = 1) then\n" +
                        "                akce = 9;\n" +
                        "            else\n" +
                        "                akce = 2;\n" +
                        "        end\n" +
                        "        if (new.fk_typpujc = 2 and akce > 0) then\n" +
                        "            akce = akce + 10;\n" +
                        "\n" +
                        "        select def_uziv.jmeno from def_uziv where fk_uziv = new.fk_uziv into :uzivatel;\n" +
                        "        if (uzivatel = 'OPAC' and akce = 3) then\n" +
                        "            akce = 50 + akce;\n" +
                        "        if (uzivatel = 'OPAC' and akce = 2) then\n" +
                        "            akce = 50 + akce;\n" +
                        "    end else begin\n" +
                        "    \n" +
                        "        if (new.dat_vr is not null and old.dat_vr is null) then begin\n" +
                        "        \n" +
                        "            akce = 9;\n" +
                        "        \n" +
                        "        end\n" +
                        "    \n" +
                        "    end\n" +
                        "\n" +
                        "    if (akce = 0 and new.cis_upom is distinct from old.cis_upom and new.cis_upom > 0) then\n" +
                        "        akce = 101;\n" +
                        "    if (akce = 0 and new.cis_reze is distinct from old.cis_reze) then begin\n" +
                        "        if (new.cis_reze = 51) then akce = 105;\n" +
                        "        if (new.cis_reze = 52) then akce = 106;\n" +
                        "        if (new.cis_reze = 53) then akce = 107;\n" +
                        "        if (new.cis_reze = 54) then akce = 108;\n" +
                        "        if (new.cis_reze = 55) then akce = 109;\n" +
                        "        if (akce = 0) then akce = 110;\n" +
                        "    end\n" +
                        "\n" +
                        "    if (akce = 0 and new.cis_reze = 0 and old.dob_vyp != new.dob_vyp) then\n" +
                        "        akce = 6;\n" +
                        "    if (akce = 0 and new.cis_reze = 0 and old.dat_prol != new.dat_prol) then\n" +
                        "        akce = 7;\n" +
                        "    if (akce > 0) then\n" +
                        "        insert into log_vypuc (fk_vypuc, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom, fk_uziv_cten)\n" +
                        "        values (new.id_vypuc, :akce, new.dat_vyp, new.dob_vyp, new.cis_reze, new.cis_upom, new.fk_uziv_cten);\n" +
                        "\n" +
                        "    if (new.fk_pujc != old.fk_pujc) then\n" +
                        "        insert into log_vypuc (fk_vypuc, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom, fk_uziv_cten)\n" +
                        "        values (new.id_vypuc, 8, new.dat_vyp, new.dob_vyp, old.fk_pujc, new.fk_pujc, new.fk_uziv_cten);\n" +
                        "end"));
        add(9010,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_AKCE_AI0_ZAKAZAKCINOSUP FOR DEF_AKCE\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "  \n" +
                "  if (new.def_povol = 0) then\n" +
                "  begin\n" +
                "\n" +
                "    insert into AKCE_PRAVA\n" +
                "    select new.id_akce, fk_uziv, 0 from def_uziv where def_uziv.uroven > 0;\n" +
                "\n" +
                "  end\n" +
                "end"));
        add(9020, f.sql("GRANT SELECT ON DEF_UZIV TO TRIGGER TRG_DEF_AKCE_AI0_ZAKAZAKCINOSUP"));
        add(9030,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI0_LOGVYPUC FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "as\n" +
                "declare variable cislo_akce small_null;\n" +
                "declare variable uzivatel string_40;\n" +
                "begin\n" +
                "\n" +
                "    cislo_akce = 1;\n" +
                "    if (new.dat_vr is not null)\n" +
                "        then cislo_akce = 5;\n" +
                "\n" +
                "    if (new.cis_reze > 0)\n" +
                "        then cislo_akce = 4;\n" +
                "\n" +
                "    if (new.cis_reze between 51 and 55)\n" +
                "    then begin\n" +
                "\n" +
                "        if (new.cis_reze = 51)\n" +
                "            then cislo_akce = 105;\n" +
                "        if (new.cis_reze = 52)\n" +
                "            then cislo_akce = 106;\n" +
                "        if (new.cis_reze = 53)\n" +
                "            then cislo_akce = 107;\n" +
                "        if (new.cis_reze = 54)\n" +
                "            then cislo_akce = 108;\n" +
                "        if (new.cis_reze = 55)\n" +
                "            then cislo_akce = 109;\n" +
                "\n" +
                "    end else begin\n" +
                "\n" +
                "        if (new.fk_typpujc = 2)\n" +
                "            then cislo_akce = cislo_akce + 10;\n" +
                "    end\n" +
                "\n" +
                "    select def_uziv.jmeno from def_uziv where fk_uziv = new.fk_uziv into :uzivatel;\n" +
                "    if (uzivatel = 'OPAC')\n" +
                "    then begin\n" +
                "        cislo_akce = cislo_akce + 50;\n" +
                "        if (cislo_akce = 157) then\n" +
                "            cislo_akce = 55;\n" +
                "    end\n" +
                "\n" +
                "    insert into log_vypuc (fk_vypuc,fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom, fk_uziv_cten)\n" +
                "        values (new.id_vypuc, :cislo_akce, new.dat_vyp, new.dob_vyp, new.cis_reze, new.cis_upom, new.fk_uziv_cten);\n" +
                "\n" +
                "end"));
        add(9040, f.sql("COMMENT ON TRIGGER TRG_VYPUC2_AI0_LOGVYPUC IS 'Logovani operaci nad vypujcakem'"));
        add(9050,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTEN_AUPD0_LOGCTEN FOR CTENARI\n" +
                "ACTIVE AFTER UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    if ((new.datp_reg is not null and old.datp_reg is null) or\n" +
                "        (new.datp_reg is not null and new.kon_reg is not null and old.kon_reg is null) ) then\n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'PRVR', new.datp_reg);\n" +
                "\n" +
                "    if (new.dat_reg is distinct from old.dat_reg) then \n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'REGC', new.dat_reg);\n" +
                "        \n" +
                "    if (new.dat_obnov is distinct from old.dat_obnov) then \n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'OBNC', new.dat_obnov);\n" +
                "    \n" +
                "    if (new.blokovan = 2 and old.blokovan != 2) then \n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'SMAZ', 'TODAY');\n" +
                "    \n" +
                "    if (new.dat_reg is distinct from old.dat_reg and new.dat_reg is not null) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 25, new.dat_reg, 0, 0, 0);\n" +
                "        \n" +
                "    if (new.blokovan = 1 and old.blokovan = 0) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 23, 'TODAY', 0, 0, 0);\n" +
                "        \n" +
                "    if (new.blokovan = 0 and old.blokovan = 1) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 24, 'TODAY', 0, 0, 0);\n" +
                "        \n" +
                "    if (new.blokovan = 2 and old.blokovan != 2) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 26, 'TODAY', 0, 0, 0);\n" +
                "        \n" +
                "    if ( \n" +
                "        new.fk_ctenkat is distinct from old.fk_ctenkat or \n" +
                "        new.email is distinct from old.email or \n" +
                "        new.smscislo is distinct from old.smscislo or \n" +
                "        new.telefon is distinct from old.telefon or \n" +
                "        new.kod_stavu is distinct from old.kod_stavu or \n" +
                "        new.typ_tisk_reze is distinct from old.typ_tisk_reze or \n" +
                "        new.typ_tisk_upom is distinct from old.typ_tisk_upom\n" +
                "    ) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 22, 'TODAY', 0, 0, 0);\n" +
                "\n" +
                "end"));
        add(9060,
                f.sql("CREATE OR ALTER TRIGGER TRG_OSOBY_BI0 FOR OSOBY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "\n" +
                "    if (new.blokovan_internet is null) then new.blokovan_internet = 0; /*osoby*/\n" +
                "\n" +
                "    if (new.jmeno is null) then new.jmeno = '';  /*osoby*/\n" +
                "\n" +
                "    if (new.titul is null) then new.titul = ''; /*osoby*/\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "end"));
        add(9070,
                f.sql("CREATE OR ALTER TRIGGER TRG_UZIVATELE_BI0 FOR UZIVATELE\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "\n" +
                "    if (new.id_uziv is null or new.id_uziv <= 0) then\n" +
                "        new.id_uziv = next value for seq_id_uziv;\n" +
                "\n" +
                "    if (new.neposilat_email is null) then new.neposilat_email = 0; /*uzivatele*/\n" +
                "\n" +
                "    if (new.bar_cod = '') then new.bar_cod = null; /*uzivatele*/\n" +
                "\n" +
                "    if (new.cis_leg = '') then new.cis_leg = null; /*uzivatele*/\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "end"));
        add(9080,
                f.sql("CREATE OR ALTER TRIGGER TRG_OSOBY_BIU3_RFID FOR OSOBY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.rfid_uid = '') then\n" +
                "        new.rfid_uid = null;\n" +
                "\n" +
                "end"));
        add(9090,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTEN_ADEL0_LOGCTEN FOR CTENARI\n" +
                "ACTIVE AFTER DELETE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    insert into log_cten (fk_uziv_cten, datum, akce, hodnota)\n" +
                "        values (old.fk_uziv, 'NOW', 'DELE', 'TODAY');\n" +
                "\n" +
                "end"));
        add(9100,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTEN_AINS0_LOGCTEN FOR CTENARI\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'NOVY', new.datp_reg);\n" +
                "\n" +
                "    if (new.dat_reg is not null and new.kon_reg is not null) then\n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'PRVR', new.datp_reg);\n" +
                "\n" +
                "    insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 21, 'TODAY', 0, 0, 0);\n" +
                "\n" +
                "    if (new.blokovan > 0) then\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 23, 'TODAY', 0, 0, 0);\n" +
                "\n" +
                "    if (new.dat_reg is not null) then\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 25, new.dat_reg, 0, 0, 0);\n" +
                "\n" +
                "end"));
        add(9110,
                f.sql("CREATE OR ALTER TRIGGER TRG_ADRESY_BI0 FOR ADRESY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.ID_ADRESY is null) then new.ID_ADRESY = next value for SEQ_ID_ADRESY_KONTAKTY;\n" +
                "end"));
        add(9112, f.grant("ALL", "ADRESY", "SQLKPWIN", true));
        add(9114, f.grantSelect("ADRESY", "katalog"));
        add(9116, f.grantSelect("ADRESY", "OPAC"));
        add(9120,
                f.sql("CREATE OR ALTER TRIGGER TRG_UZIV_ADRESY_BI0 FOR UZIV_ADRESY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.id_uziv_adresy is null) then new.id_uziv_adresy = next value for SEQ_ID_ADRESY_KONTAKTY;\n" +
                "end"));
        add(9130,
                f.sql("CREATE OR ALTER TRIGGER TRG_UZIV_KONTAKTY_BI0 FOR UZIV_KONTAKTY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.id_uziv_KONTAKTY is null) then new.id_uziv_KONTAKTY = next value for SEQ_ID_ADRESY_KONTAKTY;\n" +
                "end"));
        add(9140,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_UZIV_AIUD9 FOR DEF_UZIV\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS\n" +
                "declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "    if (inserting) then begin\n" +
                "        insert into ZAL_UZIV(ID_UZIV,HESLO,JMENO,UROVEN,FK_PUJC,FK_GROUP,TISK_JMENO,JE_POVOL,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_UZIV,new.HESLO,new.JMENO,new.UROVEN,null,new.FK_GROUP,new.TISK_JMENO,new.JE_POVOL,'INS',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (updating) then begin\n" +
                "        insert into ZAL_UZIV(ID_UZIV,HESLO,JMENO,UROVEN,FK_PUJC,FK_GROUP,TISK_JMENO,JE_POVOL,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_UZIV,new.HESLO,new.JMENO,new.UROVEN,null,new.FK_GROUP,new.TISK_JMENO,new.JE_POVOL,'UPD',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (deleting) then begin\n" +
                "        insert into ZAL_UZIV(ID_UZIV,HESLO,JMENO,UROVEN,FK_PUJC,FK_GROUP,TISK_JMENO,JE_POVOL,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (old.FK_UZIV,old.HESLO,old.JMENO,old.UROVEN,null,old.FK_GROUP,old.TISK_JMENO,old.JE_POVOL,'DEL',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "end"));
        add(9150,
                f.sql("CREATE OR ALTER TRIGGER TRG_PLATBY_AU0_LOG FOR PLATBY\n" +
                "ACTIVE AFTER UPDATE POSITION 0\n" +
                "AS\n" +
                "declare variable cis_akce small_null;\n" +
                "declare variable castka_puv small_null;\n" +
                "declare variable castka_nov small_null;\n" +
                "declare variable cis_vypuc generatory_null;\n" +
                "declare variable str_datum string_10;\n" +
                "begin\n" +
                "    cis_akce = 0;\n" +
                "    if (new.castka < 0) then castka_nov = cast(-1 * new.castka as smallint);\n" +
                "    else castka_nov = cast(new.castka as smallint);\n" +
                "\n" +
                "    if (old.castka < 0) then castka_puv = cast(-1 * old.castka as smallint);\n" +
                "    else castka_puv = cast(old.castka as smallint);\n" +
                "\n" +
                "    if (new.castka != old.castka) then\n" +
                "    begin\n" +
                "        if (new.castka = 0 and old.castka < 0) then cis_akce = 85;\n" +
                "        if (new.castka != 0 and old.castka < 0) then cis_akce = 83;\n" +
                "        if (old.castka > 0) then cis_akce = 84;\n" +
                "        if (old.castka > 0 and new.castka = 0) then cis_akce = 86;\n" +
                "    end\n" +
                "\n" +
                "    if (old.vraceno is null and new.vraceno is not null) then cis_akce = 87;\n" +
                "    cis_vypuc = null;\n" +
                "    str_datum = extract(year from new.datum);\n" +
                "    if (extract(month from new.datum) < 10) then\n" +
                "        str_datum = str_datum || '0' || extract(month from new.datum);\n" +
                "    else\n" +
                "        str_datum = str_datum || extract(month from new.datum);\n" +
                "    if (extract(day from new.datum) < 10) then\n" +
                "        str_datum = str_datum || '0' || extract(day from new.datum);\n" +
                "    else\n" +
                "        str_datum = str_datum || extract(day from new.datum);\n" +
                "\n" +
                "    if (cis_akce > 0) then\n" +
                "    begin\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom)\n" +
                "        values (new.fk_vypuc, new.fk_uziv_vlastnik, :cis_akce, 'TODAY', new.fk_popl, :castka_nov, :castka_puv);\n" +
                "    end\n" +
                "end"));
        add(9160,
                f.sql("CREATE OR ALTER TRIGGER TRG_PLATBY_BU0_SETUSER FOR PLATBY\n" +
                        "ACTIVE BEFORE UPDATE POSITION 0\n" +
                        "AS\n" +
                        "begin\n" +
                        "  select cis_uziv from sproc_get_uziv_cas into new.fk_uziv;\n" +
                        "end"));
        add(9170,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_SMS_BI0_SETUSER FOR SMS\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    \n" +
                "    if ( new.id_sms is null or new.id_sms = 0) then\n" +
                "        new.id_sms = next value for seq_id_sms;\n" +
                "\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv_odesilatel, new.datcas_odeslano;\n" +
                "    \n" +
                "end"));
        add(9180,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTENARI_BI0 FOR CTENARI\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "\n" +
                "    if (inserting) then\n" +
                "        if (new.fk_uziv is null or new.fk_uziv <= 0 ) then\n" +
                "            new.fk_uziv = next value for seq_id_cten;\n" +
                "\n" +
                "    if (new.blokovan is null) then new.blokovan = 0;\n" +
                "\n" +
                "    if (new.typ_tisk_reze is null) then new.typ_tisk_reze = 0;\n" +
                "\n" +
                "    if (new.typ_tisk_upom is null) then new.typ_tisk_upom = 0;\n" +
                "\n" +
                "    if (new.kod_stavu is null) then new.kod_stavu = 0;\n" +
                "\n" +
                "    if (new.dat_reg is not null and new.datp_reg is null) then new.datp_reg = new.dat_reg;\n" +
                "\n" +
                "    if (new.neposilat_predupom is null) then new.neposilat_predupom = 0;\n" +
                "\n" +
                "    if (new.nepovolit_selfcheck is null) then new.nepovolit_selfcheck = 0;\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "end"));
        add(9190,
                f.sql("CREATE OR ALTER TRIGGER TRG_FDEFAUT_BIU0_VALIDITA FOR FDEFAUT\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "  if (new.duplicita is null) then new.duplicita = 0;\n" +
                "  if (new.interpunkce_pred is null) then new.interpunkce_pred = '';\n" +
                "  if (new.interpunkce_za is null) then new.interpunkce_za = '';\n" +
                "  if (new.prenaset is null) then new.prenaset = 0;\n" +
                "  if (new.neniopak is null) then new.neniopak = 0;\n" +
                "\n" +
                "\n" +
                "  if (new.podpole > '!') then begin\n" +
                "\n" +
                "    if (((new.podpole >= 'a') and (new.podpole <= 'z')) or\n" +
                "        ((new.podpole >= '0') and (new.podpole <= '9'))\n" +
                "       )\n" +
                "    then begin\n" +
                "        /* OK */\n" +
                "    end else begin\n" +
                "      exception EXC_BAD_SUBFIELD_CODE;\n" +
                "    end\n" +
                "\n" +
                "  end\n" +
                "\n" +
                "  if (new.fondext > 0) then begin\n" +
                "\n" +
                "    if ((new.fondext < 31) or (new.fondext > 61)) then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    if (new.podpext < '!') then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    if ((new.auttyp != 2) and (new.auttyp != 3) and (new.auttyp != 5)) then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "  end else begin\n" +
                "\n" +
                "    if (new.podpext > '!') then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    if (new.auttyp > 0) then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "  end\n" +
                "\n" +
                "  if (new.pic is not null and new.pic > '!') then begin\n" +
                "\n" +
                "    if (new.pic = 'POLE8') then new.pic = 'AUT008';\n" +
                "    if (new.pic = 'POLE7') then new.pic = null;\n" +
                "\n" +
                "  end\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "    if (new.id_fdefaut is null or new.id_fdefaut = 0 ) then\n" +
                "        new.id_fdefaut = next value for seq_id_fdefaut;\n" +
                "\n" +
                "end"));
        add(9200,
                f.sql("CREATE OR ALTER TRIGGER TRG_FDEF_BIU0_VALIDITA FOR FDEF\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "    if (new.podpole > '!') then begin\n" +
                "\n" +
                "        if (((new.podpole >= 'a') and (new.podpole <= 'z')) or\n" +
                "            ((new.podpole >= '0') and (new.podpole <= '9'))\n" +
                "           )\n" +
                "        then begin\n" +
                "            /* OK */\n" +
                "        end else begin\n" +
                "            exception EXC_BAD_SUBFIELD_CODE;\n" +
                "        end\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.fondext > 0) then begin\n" +
                "\n" +
                "        if ((new.fondext < 31) or (new.fondext > 61)) then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "        if (new.podpext < '!') then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "        if ((new.auttyp != 2) and (new.auttyp != 3) and (new.auttyp != 5)) then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    end else begin\n" +
                "\n" +
                "        if (new.podpext > '!') then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "        if (new.auttyp > 0) then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.id_fdef = 0 or new.id_fdef is null ) then\n" +
                "        new.id_fdef = next value for seq_id_fdef;\n" +
                "\n" +
                "end"));
        add(9210,
                f.sql("CREATE OR ALTER TRIGGER TRG_INI_FILE_BIUD0_AUTHORIZE FOR INI_FILE\n" +
                "ACTIVE BEFORE INSERT OR UPDATE OR DELETE POSITION 0\n" +
                "AS\n" +
                "declare variable aux small_null;\n" +
                "begin\n" +
                "  select enabled from sproc_enable_ini_change into :aux;\n" +
                "\n" +
                "  if (aux = 0) then\n" +
                "    exception exc_unauthorized_access;\n" +
                "\n" +
                "end"));
        add(9220,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_LOK_TEMA_AIUD9 FOR DEF_LOK_TEMA\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "select cis_uziv, datcas\n" +
                "from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "if (inserting) then\n" +
                "    begin\n" +
                "        insert into ZAL_LOK_TEMA(FK_LOKACE,FK_TEMSKUP,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_LOKACE,new.FK_TEMSKUP,'INS',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (updating) then\n" +
                "    begin\n" +
                "        insert into ZAL_LOK_TEMA(FK_LOKACE,FK_TEMSKUP,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_LOKACE,new.FK_TEMSKUP,'UPD',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (deleting) then\n" +
                "    begin\n" +
                "        insert into ZAL_LOK_TEMA(FK_LOKACE,FK_TEMSKUP,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (old.FK_LOKACE,old.FK_TEMSKUP,'DEL',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "end"));
        add(9230,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_LOKACE_AIUD9 FOR DEF_LOKACE\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "select cis_uziv, datcas\n" +
                "from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "if (inserting) then\n" +
                "begin\n" +
                "insert into ZAL_LOKACE(NAZEV,ID_LOKACE,PORADI,KOD_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.NAZEV,new.ID_LOKACE,new.PORADI,new.KOD_LOKACE,'INS',:cis_uziv,:datcas); end\n" +
                "if (updating) then\n" +
                "begin\n" +
                "insert into ZAL_LOKACE(NAZEV,ID_LOKACE,PORADI,KOD_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.NAZEV,new.ID_LOKACE,new.PORADI,new.KOD_LOKACE,'UPD',:cis_uziv,:datcas); end\n" +
                "if (deleting) then\n" +
                "begin\n" +
                "insert into ZAL_LOKACE(NAZEV,ID_LOKACE,PORADI,KOD_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (old.NAZEV,old.ID_LOKACE,old.PORADI,old.KOD_LOKACE,'DEL',:cis_uziv,:datcas); end\n" +
                "end"));
        add(9240,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_BI0 FOR DEF_LOKACE\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    new.id_lokace = next value for SEQ_KONFIGURACE;\n" +
                "    if (new.poradi is null) then new.poradi = 99;\n" +
                "\n" +
                "end"));
        add(9250,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_AU3_LOKALIZACE FOR DEF_LOKACE\n" +
                "ACTIVE AFTER UPDATE POSITION 3\n" +
                "AS\n" +
                "begin execute procedure sproc_zapis_lokalizace\n" +
                "('DEF_LOKACE.NAZEV', old.ID_LOKACE, new.ID_LOKACE, old.NAZEV, new.NAZEV);\n" +
                "end"));
        add(9260,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_AI3_LOKALIZACE FOR DEF_LOKACE\n" +
                "ACTIVE AFTER INSERT POSITION 3\n" +
                "AS\n" +
                "begin execute procedure sproc_zapis_lokalizace\n" +
                "('DEF_LOKACE.NAZEV', new.ID_LOKACE, new.ID_LOKACE, null, new.NAZEV);\n" +
                "end"));
        add(9270,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_AD3_LOKALIZACE FOR DEF_LOKACE\n" +
                "ACTIVE AFTER DELETE POSITION 3\n" +
                "AS begin \n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_LOKACE.NAZEV', old.ID_LOKACE, old.ID_LOKACE, null, null);\n" +
                "end"));
        add(9280,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_PRIRCIS_RADY_AIUD9 FOR DEF_PRIRCIS_RADY\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "select cis_uziv, datcas\n" +
                "from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "if (inserting) then\n" +
                "begin\n" +
                "insert into ZAL_PRIRCIS_RADY(FK_DOKFOND,PRIR_TELO,PRIR_PREF,PRIR_SUFF,PRIR_DELKA,\n" +
                "BC_PREF,BC_TELO,ID_PRIRCIS,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.FK_DOKFOND,new.PRIR_TELO,new.PRIR_PREF,new.PRIR_SUFF,new.PRIR_DELKA,\n" +
                "new.BC_PREF,new.BC_TELO,new.ID_PRIRCIS,new.FK_LOKACE,'INS',:cis_uziv,:datcas); end\n" +
                "if (updating) then\n" +
                "begin\n" +
                "if ((old.fk_dokfond is distinct\n" +
                "from new.fk_dokfond) or (old.PRIR_PREF is distinct\n" +
                "from new.PRIR_PREF) or (old.PRIR_SUFF is distinct\n" +
                "from new.PRIR_SUFF) or (old.PRIR_DELKA is distinct\n" +
                "from new.PRIR_DELKA) or (old.BC_PREF is distinct\n" +
                "from new.BC_PREF) or (old.FK_LOKACE is distinct\n" +
                "from new.FK_LOKACE)) then\n" +
                "begin\n" +
                "insert into ZAL_PRIRCIS_RADY(FK_DOKFOND,PRIR_TELO,PRIR_PREF,PRIR_SUFF,PRIR_DELKA,\n" +
                "BC_PREF,BC_TELO,ID_PRIRCIS,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.FK_DOKFOND,new.PRIR_TELO,new.PRIR_PREF,new.PRIR_SUFF,new.PRIR_DELKA,\n" +
                "new.BC_PREF,new.BC_TELO,new.ID_PRIRCIS,new.FK_LOKACE,'UPD',:cis_uziv,:datcas); end\n" +
                "end\n" +
                "if (deleting) then\n" +
                "begin\n" +
                "insert into ZAL_PRIRCIS_RADY(FK_DOKFOND,PRIR_TELO,PRIR_PREF,PRIR_SUFF,PRIR_DELKA,\n" +
                "BC_PREF,BC_TELO,ID_PRIRCIS,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (old.FK_DOKFOND,old.PRIR_TELO,old.PRIR_PREF,old.PRIR_SUFF,old.PRIR_DELKA,\n" +
                "old.BC_PREF,old.BC_TELO,old.ID_PRIRCIS,old.FK_LOKACE,'DEL',:cis_uziv,:datcas); end\n" +
                "end"));
        add(9290,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_BI0_SETUSERINIT FOR KAT1_5\n" +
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
        add(9300,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_PUJC_LOK_AIUD9 FOR DEF_PUJC_LOK\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin \n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "    if (inserting) then begin \n" +
                "        insert into ZAL_PUJC_LOK(FK_PUJC,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_PUJC,new.FK_LOKACE,'INS',:cis_uziv,:datcas); \n" +
                "    end\n" +
                "    if (updating) then begin \n" +
                "        insert into ZAL_PUJC_LOK(FK_PUJC,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_PUJC,new.FK_LOKACE,'UPD',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (deleting) then begin \n" +
                "        insert into ZAL_PUJC_LOK(FK_PUJC,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (old.FK_PUJC,old.FK_LOKACE,'DEL',:cis_uziv,:datcas);\n" +
                "    end  \n" +
                "end"));
        add(9310,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AD3_LOGEX FOR KAT1_5\n" +
                "ACTIVE AFTER DELETE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    insert into log_exemp (fk_ex, bar_cod, signatura, prir_cislo, lokace, kat_vyp, status, fk_pujc, fk_uziv, datcas, ip_addr, akce, fk_zaz)\n" +
                "    values (NULL, old.bar_cod, old.signatura, old.prir_cislo, old.fk_lokace, old.fk_vypkat, old.fk_status, old.fk_pujc,\n" +
                "            rdb$get_context('USER_SESSION', 'LOGGED_USER_ID'), 'NOW', rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'DEL', old.fk_zaz);\n" +
                "end"));
        add(9320,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AI3_LOGEX FOR KAT1_5\n" +
                "ACTIVE AFTER INSERT POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.id_ex < 0) then\n" +
                "        exception exc_out_of_range;\n" +
                "    if (new.id_ex = 0 and new.fk_zaz > 0) then\n" +
                "        exception exc_out_of_range;\n" +
                "\n" +
                "    insert into log_exemp (fk_ex, bar_cod, signatura, prir_cislo, lokace, kat_vyp, status, fk_pujc, fk_uziv, datcas, ip_addr, akce, fk_zaz)\n" +
                "    values (new.id_ex, new.bar_cod, new.signatura, new.prir_cislo, new.fk_lokace, new.fk_vypkat, new.fk_status, new.fk_pujc,\n" +
                "            rdb$get_context('USER_SESSION', 'LOGGED_USER_ID'), 'NOW', rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'INS', new.fk_zaz);\n" +
                "end"));
        add(9330,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AI6_REVIZE FOR KAT1_5\n" +
                        "ACTIVE AFTER INSERT POSITION 6\n" +
                        "AS declare variable bc string_30;\n" +
                        "begin\n" +
                        "    bc = new.bar_cod;\n" +
                        "    if (bc is null) then bc = new.prir_cislo;\n" +
                        "    if (bc is null) then bc = new.signatura;\n" +
                        "    if (bc is not null)\n" +
                        "    then\n" +
                        "        execute procedure sproc_zapis_do_revize_data(:bc, new.signatura, new.fk_lokace, new.fk_pujc, new.fk_dokfond);\n" +
                        "end"));
        add(9340,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AU3_LOGEX FOR KAT1_5\n" +
                "ACTIVE AFTER UPDATE POSITION 3\n" +
                "AS\n" +
                "    declare variable akce string_03;\n" +
                "begin\n" +
                "    if (new.id_ex < 0) then exception exc_out_of_range;\n" +
                "    if (new.id_ex = 0 and new.fk_zaz > 0) then exception exc_out_of_range;\n" +
                "    if (new.fk_ubytek > 0 and old.fk_ubytek is distinct from new.fk_ubytek) then akce = 'VYR';\n" +
                "    else akce = 'UPD';\n" +
                "    if (new.fk_zaz != old.fk_zaz and akce = 'UPD') then akce = 'TIT';\n" +
                "    if (new.rfid_uid != old.rfid_uid) then akce = 'RID';\n" +
                "    if (new.id_ex > 0) then\n" +
                "        insert into log_exemp (fk_ex, bar_cod, signatura, prir_cislo, lokace, kat_vyp, status, fk_pujc, fk_uziv, datcas, ip_addr, akce, fk_zaz)\n" +
                "        values (new.id_ex, new.bar_cod, new.signatura, new.prir_cislo, new.fk_lokace, new.fk_vypkat, new.fk_status, new.fk_pujc,\n" +
                "        rdb$get_context('USER_SESSION', 'LOGGED_USER_ID'), 'NOW', rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), :akce, new.fk_zaz);\n" +
                "end"));
        add(9350,
                f.sql("CREATE OR ALTER TRIGGER TRG_POL_FAK_AI1_ROZDELOVNIK FOR POL_FAK\n" +
                "ACTIVE AFTER INSERT POSITION 1\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.fk_polobj > 0) then\n" +
                "    begin\n" +
                "        insert into rozdel_fak (fk_polfak, fk_lokace, pocet, fk_uctu, fk_vypkat, poznamka)\n" +
                "            select new.id_polfak, fk_lokace, pocet, fk_uctu, fk_vypkat, poznamka\n" +
                "            from rozdel_obj where fk_polobj = new.fk_polobj;\n" +
                "    end\n" +
                "\n" +
                "end"));
        add(9360,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI1_UPDVYPUC FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 1\n" +
                "AS\n" +
                "begin\n" +
                "  if (new.dat_vr is null) then\n" +
                "    insert into vypuc\n" +
                "           (FK_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX,OZNAC,CIS_REZE,DAT_VYP,DAT_PROL,\n" +
                "            POC_PROL,DOB_VYP,CENA,DAT_VR,FK_TEMSKUP,FK_LOKACE,FK_VYPKAT,\n" +
                "            CIS_UPOM,ZPET_KATAL,FK_PUJC,FK_TYPPUJC,DATCAS,FK_UZIV,DAT_PREDUP,POZNAMKA)\n" +
                "    values (new.id_vypuc,  new.fk_uziv_cten, new.fk_zaz, new.fk_ex, new.oznac,  new.cis_reze, new.dat_vyp, new.dat_prol,\n" +
                "            new.poc_prol, new.dob_vyp, new.cena, new.dat_vr, new.fk_temskup, new.fk_lokace, new.fk_vypkat,\n" +
                "            new.cis_upom, new.zpet_katal, new.fk_pujc, new.fk_typpujc, new.datcas, new.fk_uziv, null, new.poznamka);\n" +
                "end"));
        add(9370,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AU1_UPDVYPUC FOR VYPUC2\n" +
                "ACTIVE AFTER UPDATE POSITION 1\n" +
                "AS \n" +
                "begin  \n" +
                "  if (new.fk_ex is null and old.fk_ex is not null) then \n" +
                "  begin  \n" +
                "    if (new.dat_vr is null) then \n" +
                "    begin  \n" +
                "      if (new.cis_reze = 0) then \n" +
                "        exception exc_action_forbidden;  \n" +
                "      if (old.cis_reze = 0) then \n" +
                "        exception exc_action_forbidden;  \n" +
                "    end  \n" +
                "  end  \n" +
                "  \n" +
                "  if (new.dat_vr is not null) then \n" +
                "    delete from vypuc where fk_vypuc = new.id_vypuc; \n" +
                "  else \n" +
                "    update or insert into vypuc \n" +
                "      (FK_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX,OZNAC,CIS_REZE,DAT_VYP,DAT_PROL,POC_PROL,DOB_VYP,CENA,DAT_VR,\n" +
                "       FK_TEMSKUP,FK_LOKACE,FK_VYPKAT,CIS_UPOM,ZPET_KATAL,FK_PUJC,FK_TYPPUJC,DATCAS,FK_UZIV,POZNAMKA) \n" +
                "    values \n" +
                "      (new.id_vypuc, new.fk_uziv_cten, new.fk_zaz, new.fk_ex, new.oznac, new.cis_reze, new.dat_vyp, new.dat_prol, new.poc_prol, new.dob_vyp, new.cena, new.dat_vr, \n" +
                "       new.fk_temskup, new.fk_lokace, new.fk_vypkat, new.cis_upom, new.zpet_katal, new.fk_pujc, new.fk_typpujc, new.datcas, new.fk_uziv, new.poznamka) \n" +
                "    matching (fk_vypuc);  \n" +
                "    \n" +
                "  if (old.poc_prol < new.poc_prol) then \n" +
                "  begin  \n" +
                "    update vypuc set dat_predup = null where fk_vypuc = new.id_vypuc and dat_predup is not null;  \n" +
                "  end \n" +
                "end"));
        add(9380,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI9_CIRKULACE FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 9\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.cis_reze = 0 and new.fk_ex is not null) then\n" +
                "    begin\n" +
                "\n" +
                "        update cirkulace set fk_vypuc = new.id_vypuc\n" +
                "            where fk_vypuc is null and fk_uziv_cten = new.fk_uziv_cten and fk_ex = new.fk_ex;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "end"));
        add(9390,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AD0_LOGVYPUC FOR VYPUC2\n" +
                "ACTIVE BEFORE DELETE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    update log_vypuc set fk_vypuc = null where fk_vypuc = old.id_vypuc;\n" +
                "\n" +
                "    insert into log_vypuc (fk_VYPUC,fk_vypakce, DAT_VYP, DOBA_VYP, cis_reze, CIS_UPOM, fk_uziv_cten)\n" +
                "        values (NULL, 102, old.dat_vyp, old.dob_vyp, old.cis_reze, old.cis_upom, old.fk_uziv_cten);\n" +
                "\n" +
                "end"));
        add(9400,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AU2_DEBBUG FOR VYPUC2\n" +
                "ACTIVE AFTER UPDATE POSITION 2\n" +
                "AS\n" +
                "begin\n" +
                "    insert into log_debbug_vypuc (AKCE,ID_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX_OLD,FK_EX_NEW,OZNAC_OLD,OZNAC_NEW,CIS_REZE_OLD,CIS_REZE_NEW,DAT_VYP,DAT_PROL_OLD,DAT_PROL_NEW,POC_PROL_OLD,POC_PROL_NEW,DOB_VYP_OLD,DOB_VYP_NEW,DAT_VR_OLD,DAT_VR_NEW,DATCAS)\n" +
                "        values ('UPD',new.ID_VYPUC,new.FK_UZIV_CTEN,new.FK_ZAZ,old.fk_ex,new.FK_EX,old.oznac,new.OZNAC,old.cis_reze,new.CIS_REZE,new.DAT_VYP,old.dat_prol,new.DAT_PROL,old.poc_prol,new.POC_PROL,old.dob_vyp,new.DOB_VYP,old.dat_vr,new.DAT_VR,'NOW');\n" +
                "end"));
        add(9410,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI2_DEBBUG FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 2\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    insert into log_debbug_vypuc (AKCE,ID_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX_OLD,FK_EX_NEW,OZNAC_OLD,OZNAC_NEW,CIS_REZE_OLD,CIS_REZE_NEW,DAT_VYP,DAT_PROL_OLD,DAT_PROL_NEW,POC_PROL_OLD,POC_PROL_NEW,DOB_VYP_OLD,DOB_VYP_NEW,DAT_VR_OLD,DAT_VR_NEW,DATCAS)\n" +
                "    values ('INS',new.ID_VYPUC,new.FK_UZIV_CTEN,new.FK_ZAZ,null,new.FK_EX,null,new.OZNAC,null,new.CIS_REZE,new.DAT_VYP,null,new.DAT_PROL,null,new.POC_PROL,null,new.DOB_VYP,null,new.DAT_VR,'NOW');\n" +
                "\n" +
                "end"));
        add(9420,
                f.sql("CREATE OR ALTER TRIGGER TRG_LOG_EMAIL_BI0 FOR LOG_EMAIL\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv_odesilatel, new.datcas;\n" +
                "    new.id_email = next value for seq_log_email;\n" +
                "end"));
        add(9430,
                f.sql("CREATE OR ALTER TRIGGER TRG_PLATBY_AI0_LOG FOR PLATBY\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "    declare variable cis_akce small_null;\n" +
                "    declare variable castka_int small_null;\n" +
                "    declare variable cis_vypuc generatory_null;\n" +
                "    declare variable str_datum string_10;\n" +
                "begin\n" +
                "    cis_akce = 0;\n" +
                "    if (new.castka < 0) then\n" +
                "    begin\n" +
                "        castka_int = cast(-1 * new.castka as smallint);\n" +
                "        cis_akce = 82;\n" +
                "    end\n" +
                "\n" +
                "    if (new.castka > 0) then\n" +
                "    begin\n" +
                "        castka_int = cast(new.castka as smallint);\n" +
                "        cis_akce = 81;\n" +
                "    end\n" +
                "\n" +
                "    if (cis_akce > 0) then\n" +
                "    begin\n" +
                "\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom)\n" +
                "            values (new.fk_vypuc, new.fk_uziv_vlastnik, :cis_akce, 'TODAY', new.fk_popl, :castka_int, 0);\n" +
                "\n" +
                "    end\n" +
                "end"));
        add(9440,
                f.sql(
                        "create or alter procedure SPROC_OBNOV_KULTVZDEL (\n" +
                        "    IN_DATUM TYPEDATE)\n" +
                        "as\n" +
                        "declare variable PUJCOVNA SMALL_NULL;\n" +
                        "declare variable PUJCOVNA_NADR SMALL_NULL;\n" +
                        "declare variable NAZEV_KULTVZDEL UTF_2000;\n" +
                        "declare variable KULT_POC INT_NULL;\n" +
                        "declare variable KULT_NAV INT_NULL;\n" +
                        "declare variable VZDEL_POC INT_NULL;\n" +
                        "declare variable VZDEL_NAV INT_NULL;\n" +
                        "begin\n" +
                        "    \n" +
                        "    for select PUJCOVNA,PUJCOVNA_NADR,NAZEV_KULTVZDEL,KULT_POC,KULT_NAV,VZDEL_POC,VZDEL_NAV from sproc_spocti_kultvzdel(:in_datum)\n" +
                        "        into :PUJCOVNA,:PUJCOVNA_NADR,:NAZEV_KULTVZDEL,:KULT_POC,:KULT_NAV,:VZDEL_POC,:VZDEL_NAV\n" +
                        "    do begin\n" +
                        "\n" +
                        "        update stat_verdenik set\n" +
                        "            nazev_kultvzdel = :nazev_kultvzdel,\n" +
                        "            kult_poc = :kult_poc,\n" +
                        "            kult_nav = :kult_nav,\n" +
                        "            vzdel_poc = :vzdel_poc,\n" +
                        "            vzdel_nav = :vzdel_nav,\n" +
                        "            pnk_kult = :kult_nav,\n" +
                        "            pnk_vzdel = :vzdel_nav\n" +
                        "        where datum = :in_datum and (fk_pujc = :pujcovna or (fk_pujc is null and :pujcovna is null)) and (fk_budova = :PUJCOVNA_NADR or (fk_budova is null and :PUJCOVNA_NADR is null));\n" +
                        "\n" +
                        "    end\n" +
                        "\n" +
                        "end"));
        add(9450,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_KULTVZDEL_AD0_DENIK FOR STAT_KULTVZDEL\n" +
                "ACTIVE AFTER DELETE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_obnov_kultvzdel(old.datum);\n" +
                "\n" +
                "end"));
        add(9460,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_KULTVZDEL_AI0_DENIK FOR STAT_KULTVZDEL\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_obnov_kultvzdel(new.datum);\n" +
                "\n" +
                "end"));
        add(9470,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_KULTVZDEL_AU0_DENIK FOR STAT_KULTVZDEL\n" +
                "ACTIVE AFTER UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_obnov_kultvzdel(new.datum);\n" +
                "    \n" +
                "    if (new.datum != old.datum) then\n" +
                "    begin\n" +
                "    \n" +
                "        execute procedure sproc_obnov_kultvzdel(old.datum);  \n" +
                "    \n" +
                "    end\n" +
                "\n" +
                "end"));
        add(9480,
                f.sql("CREATE OR ALTER TRIGGER TRG_MVS_BU0_KONTROLA FOR MVS\n" +
                "ACTIVE BEFORE UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.id_mvs = 0) then new.id_mvs = old.id_mvs;\n" +
                "    if (new.id_mvs = 0) then new.id_mvs = next value for seq_id_mvs;\n" +
                "    if (new.je_aktiv != old.je_aktiv) then exception exc_action_forbidden;\n" +
                "    if (new.je_aktiv > 0) then new.fk_uziv_cten = null;\n" +
                "    else\n" +
                "        if (new.fk_uziv_cten is null) then exception exc_action_forbidden;\n" +
                "    if (new.dat_obj < new.dat_poz) then new.dat_obj = null;\n" +
                "    if (new.dat_vyr < new.dat_obj) then new.dat_vyr = null;\n" +
                "    if (new.dat_ode < new.dat_vyr) then new.dat_ode = null;\n" +
                "\n" +
                "    if (old.dat_obj is null and new.dat_obj is not null and new.fk_stavmvs = 0) then\n" +
                "        new.fk_stavmvs = 1;\n" +
                "    if (old.dat_ode is null and new.dat_ode is not null and new.fk_stavmvs = 3 and new.dat_vyr is null) then\n" +
                "        new.dat_vyr = new.dat_ode;\n" +
                "end"));
        add(9490,
                f.sql("CREATE OR ALTER TRIGGER TRG_MVS_BI0_INIT FOR MVS\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS \n" +
                "begin  \n" +
                "    new.id_mvs = next value for seq_id_mvs; \n" +
                "    \n" +
                "    if (new.lze_fotokopie is null) then new.lze_fotokopie = 0; \n" +
                "    if (new.lze_rezervace is null) then new.lze_rezervace = 0;\n" +
                "    if (new.lze_prezencni is null) then new.lze_prezencni = 0; \n" +
                "    if (new.lze_zahranicni is null) then new.lze_zahranicni = 0;  \n" +
                "    \n" +
                "    if (new.je_aktiv > 0) then new.fk_uziv_cten = null;\n" +
                "    else if (new.fk_uziv_cten is null) then exception exc_action_forbidden;\n" +
                "    \n" +
                "    new.fk_stavmvs = 0; \n" +
                "    if (new.cena is null) then new.cena = 0;  \n" +
                "    if (new.dat_poz is null) then new.dat_poz = 'TODAY';  \n" +
                "    if (new.dat_obj < 'TODAY') then new.dat_obj = null; \n" +
                "    if (new.dat_vyr < 'TODAY') then new.dat_vyr = null; \n" +
                "    if (new.dat_ode < 'TODAY') then new.dat_ode = null;  \n" +
                "    \n" +
                "    if (new.dat_obj is not null) then new.FK_STAVMVS = 1;\n" +
                "    if (new.dat_vyr is not null) then new.FK_STAVMVS = 2;\n" +
                "    if (new.dat_ode is not null) then new.FK_STAVMVS = 3;\n" +
                "end"));
        add(9500,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_VERDENIK_BD0 FOR STAT_VERDENIK\n" +
                        "ACTIVE BEFORE DELETE POSITION 0\n" +
                        "AS\n" +
                        "begin\n" +
                        "\n" +
                        "    if (old.fk_pujc is null and old.fk_budova is null) then\n" +
                        "    begin\n" +
                        "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom)\n" +
                        "            values (null, null, 99, old.datum, 0, 0, 0);\n" +
                        "    end\n" +
                        "\n" +
                        "end"));
    }
}
