/*
 * Form-side version of an interlibrary loan request that also serves as a LoanRequest. It carries
 * a list of request items instead of a single record or exemplar. It adds validation on the
 * deadline and publishes field-name constants and maximum text lengths. The four string setters
 * normalise input exactly as MvsRequest does.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.request.LoanRequest;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.Future;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldNameConstants;

@Getter
@Setter
@NoArgsConstructor
@FieldNameConstants
public abstract class MvsRequestDto implements LoanRequest, Serializable {

    private User requester;

    private String volume;

    private String page;

    private String article;

    private Department createDepartment;
    /**
     * Each item can refer to a document or an exemplar. MvsRequestSaverAppserver writes one table
     * row per item.
     */
    private List<LoanRequestItem> items;

    @NonNull
    @Future
    private Date deadline;

    private String note;

    private boolean byCopySolvable = false;
    private boolean eventuallyReservable = false;
    private boolean inPlaceLendable = false;

    private Date fillingDate;
    private Date acceptanceDate;
    private Date executionDate;
    private Date sendBackDate;

    private MvsState state;

    private double price;

    //
    //--- SETTER ------------------------------------------------------------------------------------------------------
    //

    public void setArticle(String article) {
        // Explicit setters replace the Lombok ones for these four fields and normalise the value
        // through StringUtil.notEmptyString.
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

    //
    //--- CONSTANTS ---------------------------------------------------------------------------------------------------
    //

    public static final int PROPERTY_VOLUME_MAX_LENGTH = 20;
    /**
     * Upper length limits for the matching text properties. The setters above do not check them,
     * so any enforcement happens outside this class.
     */
    public static final int PROPERTY_PAGE_MAX_LENGTH = 30;
    public static final int PROPERTY_ARTICLE_MAX_LENGTH = 121;
    public static final int PROPERTY_NOTE_MAX_LENGTH = 121;
}
