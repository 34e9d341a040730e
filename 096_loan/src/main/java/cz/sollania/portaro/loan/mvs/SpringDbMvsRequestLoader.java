/*
 * Reads interlibrary loan requests for one reader or for one library, each as a union of two
 * selects over the mvs and mvs_zadanky tables, and maps every row into an active or passive
 * request object. The public list methods and their size counterparts all build the query in
 * getAllBySQ. They differ only in which user column is filtered, the je_aktiv value and whether
 * rows or a count are selected. mapRow, the RowMapper for the list queries, fills the object from
 * the coalesced columns and pulls states, users, departments and documents through the injected
 * loaders, one lookup per row.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.document.RichDocumentImpl;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.Query;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.CAST;
import static cz.sollania.portaro.commons.database.QueryUtils.COALESCE;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * The names given to the generated constructor follow the field declaration order, so the fields
 * and this list must be reordered together.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "mvsStateLoader", "documentByKindedIdLoader", "departmentLoader", "basicUserLoader"})))
public class SpringDbMvsRequestLoader implements MvsRequestLoader, RowMapper<MvsRequest> {

    // Sort key for the unioned rows: the filing date cut to a date, or the mvs dat_poz value when
    // the row has no filing date.
    private static final String UNIONED_COALESCED_REQUEST_DATE = COALESCE(CAST("dat_podani", "DATE"), "dat_poz");

    private static final String ZADATEL_CTENAR = "ZADATEL_CTENAR";
    private static final String ZADATEL_KNIHOVNA = "ZADATEL_KNIHOVNA";
    // Both halves of the union select this same list, so column order and aliases must match.
    // Shared fields prefer the mvs_zadanky value and fall back to the mvs value, so mapRow reads
    // one name whichever table supplied the row.
    private static final String[] ALL_COLUMNS = {
            TC("mvs_zadanky", "id_mvszadanky"),
            AS(COALESCE(TC("mvs_zadanky", "je_aktiv"),         TC("mvs", "je_aktiv")),         "je_aktiv"),
            AS(COALESCE(TC("mvs_zadanky", "fk_uziv_cten"),     TC("mvs", "fk_uziv_cten")),     ZADATEL_CTENAR),       // - ČTENÁŘ
            AS(COALESCE(TC("mvs_zadanky", "fk_zaz"),           TC("mvs", "fk_zaz")),           "fk_zaz"),
            AS(COALESCE(TC("mvs_zadanky", "fk_uziv_knih"),     TC("mvs", "fk_uziv_knih")),     ZADATEL_KNIHOVNA),     // - KNIHOVNA
            TC("mvs_zadanky", "fk_pujc_vyt"),
            TC("mvs_zadanky", "dat_podani"),
            TC("mvs_zadanky", "dat_prevodu"),
            TC("mvs_zadanky", "dat_zajemdo"),
            AS(COALESCE(TC("mvs_zadanky", "cislo_mvs"),        TC("mvs", "cislo_mvs")),        "cislo_mvs"),          // - Číslo MVSky
            TC("mvs_zadanky", "rocnik"),
            TC("mvs_zadanky", "stranka"),
            TC("mvs_zadanky", "clanek"),
            TC("mvs_zadanky", "poznamka"),
            TC("mvs_zadanky", "signatura"),
            TC("mvs_zadanky", "nazev"),
            TC("mvs_zadanky", "autor"),
            TC("mvs_zadanky", "isbn"),
            TC("mvs_zadanky", "nakl"),
            TC("mvs_zadanky", "rok"),
            TC("mvs", "id_mvs"), TC("mvs", "fk_stavmvs"), TC("mvs", "dat_poz"), TC("mvs", "dat_obj"), TC("mvs", "dat_vyr"), TC("mvs", "dat_ode"), TC("mvs", "cena")
    };

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final ByIdLoadable<MvsState, Integer> mvsStateLoader;
    @NonNull
    private final IdAndIdsLoadable<RichDocument, Integer> documentByKindedIdLoader;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<MvsRequest> getAllByUser(User u, Range range) {
        // Filters on the reader column only, with no active or passive restriction.
        Query sq = getAllBySQ(u, null, null, false, range);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public int getAllByUserSize(User u) {
        // Same filters as the list, but count mode skips ordering and paging.
        Query sq = getAllBySQ(u, null, null, true, null);
        return DbUtils.intResult(jdbcTemplate, sq);
    }

    @Override
    public List<MvsRequest> getAllActiveByLibrary(User u, Range range) {
        // Library requests with je_aktiv true; the passive variants pass false.
        Query sq = getAllBySQ(null, u, true, false, range);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public int getAllActiveByLibrarySize(User u) {
        Query sq = getAllBySQ(null, u, true, true, null);
        return DbUtils.intResult(jdbcTemplate, sq);
    }

    @Override
    public List<MvsRequest> getAllPassiveByLibrary(User u, Range range) {
        Query sq = getAllBySQ(null, u, false, false, range);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public int getAllPassiveByLibrarySize(User u) {
        Query sq = getAllBySQ(null, u, false, true, null);
        return DbUtils.intResult(jdbcTemplate, sq);
    }

    // Each caller here passes exactly one of readerUser and libraryUser. A null active skips the
    // je_aktiv filter, and range is ignored when count is true.
    private Query getAllBySQ(User readerUser, User libraryUser, Boolean active, boolean count, Range range) {
        SelectQuery sq = queryFactory.newSelectQuery();
        if(count){
            sq.selectCount();
        }else{
            sq.select();
        }

        SelectQuery sqMvs = queryFactory.newSelectQuery();
        sqMvs.select(ALL_COLUMNS);
        sqMvs.from("mvs");
        // First half: every mvs row, with its request row when fk_zadanky points to one, so
        // records without a request still appear.
        sqMvs.joins().addLeft("mvs_zadanky", COLSEQ(TC("mvs_zadanky", "id_mvszadanky"), TC("mvs", "fk_zadanky")));

        SelectQuery sqMvsReq = queryFactory.newSelectQuery();
        sqMvsReq.select(ALL_COLUMNS);
        sqMvsReq.from("mvs_zadanky");
        // Second half mirrors the first from the request side, so requests not yet linked to an
        // mvs row appear too, with null mvs columns.
        sqMvsReq.joins().addLeft("mvs",        COLSEQ(TC("mvs_zadanky", "id_mvszadanky"), TC("mvs", "fk_zadanky")));

        if(readerUser != null){
            // Each filter goes on the driving table of its half, not on the coalesced value, so a
            // row is kept only when its own table matches.
            sqMvs.where().and().eq(TC("mvs", "fk_uziv_cten"), readerUser.getId());
            sqMvsReq.where().and().eq(TC("mvs_zadanky", "fk_uziv_cten"), readerUser.getId());
        }
        if(libraryUser != null){
            sqMvs.where().and().eq(TC("mvs", "fk_uziv_knih"), libraryUser.getId());
            sqMvsReq.where().and().eq(TC("mvs_zadanky", "fk_uziv_knih"), libraryUser.getId());
        }
        if(active != null){
            sqMvs.where().and().eq(TC("mvs", "je_aktiv"), active);
            sqMvsReq.where().and().eq(TC("mvs_zadanky", "je_aktiv"), active);
        }

        // The outer select reads from the union under the alias combined; ordering and paging
        // apply to the merged rows.
        sq.fromUnion(sqMvs, sqMvsReq, "combined");

        if(!count){
            sq.orderBy().addDesc(UNIONED_COALESCED_REQUEST_DATE);
            if(range == null){
                // Without a range, the first page of 100 rows is returned.
                sq.setPageAndSize(1, 100);
            }else{
                sq.setRange(range);
            }
        }

        return sq;
    }

    @Override
    public MvsRequest mapRow(ResultSet rs, int rowNum) throws SQLException {
        // je_aktiv chooses the subtype: true gives an ActiveMvsRequest, false or NULL gives a
        // PassiveMvsRequest.
        boolean aktivni = rs.getBoolean("je_aktiv");
        // This column holds the requesting library for active requests and the executing library
        // for passive ones; a NULL reads as 0.
        int libraryRequesterOrExecutorId = rs.getInt(ZADATEL_KNIHOVNA);
        MvsRequest mvsReq;
        if(aktivni){
            mvsReq = new ActiveMvsRequest();
            ((ActiveMvsRequest)mvsReq).setReferenceNumber(rs.getString("cislo_mvs"));
            mvsReq.setRequester(basicUserLoader.getById(libraryRequesterOrExecutorId));
        } else {
            mvsReq = new PassiveMvsRequest();

            // The passive document is built from the request's own text columns with a fresh
            // random id; a NULL year reads as 0.
            RichDocument d = new RichDocumentImpl(UUID.randomUUID(), null, Fond.testingMonography());
            d.setName(rs.getString("nazev"));
            d.setAuthor(rs.getString("autor"));
            d.setIsbn(rs.getString("isbn"));
            d.setPublisher(rs.getString("nakl"));
            d.setPublicationYear(rs.getInt("rok"));
            mvsReq.setDocument(d);

            ((PassiveMvsRequest)mvsReq).setOrderDate(rs.getDate("dat_obj"));
            // A value of 0 means no library was stored, so no executor is set.
            if(libraryRequesterOrExecutorId != 0){
                ((PassiveMvsRequest)mvsReq).setExecutor(basicUserLoader.getById(libraryRequesterOrExecutorId));
            }
            mvsReq.setRequester(basicUserLoader.getById(rs.getInt(ZADATEL_CTENAR)));
        }

        // A linked record, when fk_zaz is positive, replaces any document built above.
        int documentId = rs.getInt("fk_zaz");
        if(documentId > 0){
            mvsReq.setDocument(documentByKindedIdLoader.getById(documentId));
        }

        Integer createDepartmentId = DbUtils.getInteger(rs, "fk_pujc_vyt");
        if(createDepartmentId != null) {
            mvsReq.setCreateDepartment(departmentLoader.getById(createDepartmentId));
        }

        mvsReq.setDeadline(rs.getDate("dat_zajemdo"));

        // id_mvs is NULL only for rows from the request half that have no mvs row. These get state
        // -1, the entry SpringDbMvsStateLoader appends to its list, and no mvs dates or price.
        Integer mvsId = DbUtils.getInteger(rs, "id_mvs");
        if(mvsId == null){
            mvsReq.setState(mvsStateLoader.getById(-1));
        } else {
            mvsReq.setState(mvsStateLoader.getById(rs.getInt("fk_stavmvs")));
            mvsReq.setAcceptanceDate(rs.getDate("dat_poz"));
            mvsReq.setExecutionDate(rs.getDate("dat_vyr"));
            mvsReq.setSendBackDate(rs.getDate("dat_ode"));
            mvsReq.setPrice(rs.getDouble("cena"));
        }

        // The filing date is set for both kinds; it is NULL for mvs rows without a request.
        mvsReq.setFillingDate(rs.getDate("dat_podani"));

        mvsReq.setNote(rs.getString("poznamka"));

        return mvsReq;
    }
}
