/*
 * Holds one interlibrary loan request: who asked, which record or exemplar and which part of it
 * (volume, page, article), the deadline and note, three permission flags, four lifecycle dates,
 * the current state and the price. Lombok generates accessors for all fields except the four
 * string setters written out below, which Lombok leaves alone because they already exist.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Getter
@Setter

public abstract class MvsRequest {

    private BasicUser requester;

    private String volume;
    private String page;
    private String article;

    private Record document;
    private Exemplar exemplar;

    private Department createDepartment;

    private Date deadline;
    private String note;

    /**
     * The three permission flags start false, so a request built without setting them allows none
     * of these alternatives.
     */
    private boolean byCopySolvable = false;
    private boolean eventuallyReservable = false;
    private boolean inPlaceLendable = false;

    private Date fillingDate;
    private Date acceptanceDate;
    private Date executionDate;
    private Date sendBackDate;

    private MvsState state;

    private double price;

    /**
     * Article, note, volume and page are passed through StringUtil.notEmptyString on the way in
     * rather than stored as given.
     */
    public void setArticle(String article) {
        this.article = StringUtil.notEmptyString(article);
    }

    public void setNote(String note) {
        this.note = StringUtil.notEmptyString(note);
    }

    public void setVolume(String volume) {
        this.volume = StringUtil.notEmptyString(volume);
    }

    public void setPage(String page) {
        this.page = StringUtil.notEmptyString(page);
    }
}
