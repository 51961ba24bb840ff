/*
 * Represents a book both as an XML store response and as a row of the ActiveAndroid Book table.
 * The parser constructor copies the element's catalog, status and price attributes. AppRegID,
 * UserRegID, the reading state and the shelf fields are left for the caller to set before saving.
 * The price helpers turn the stored text into floats, and the finders and items() read related
 * rows back from the database.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "Book")
public class ModelBook extends Model implements Serializable {

    public static final String INTENT_IDENTITY = "prefix_model_book";

    @Column
    public boolean LatestRead;

    @Column
    public long BookShelfPos;

    /**
     * The four columns tagged group1 (AppRegID, UserRegID, PublisherID, BookID) form one composite
     * unique constraint. Saving a book with the same four values replaces the stored row instead
     * of failing.
     */
    @Column(notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group1"})
    public String AppRegID;

    @Column(notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group1"})
    public String UserRegID;

    @Column
    public Date BookRegDate;

    /**
     * TOC, TextIndex and synopsis default to empty text rather than null, unlike the other string
     * columns. The parser constructor does not set them.
     */
    @Column
    public String TOC = "";

    @Column
    public String TextIndex = "";

    @Column
    public String synopsis = "";

    @Column(notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group1"})
    public String PublisherID;
    @Column
    public String PublisherName;
    @Column(notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group1"})
    public String BookID;
    @Column
    public String BookTitle;
    @Column
    public String BookSubTitle;
    @Column
    public String AuthorList;
    @Column
    public String PublishedYear;
    @Column
    public String ISBN;
    @Column
    public String Language;
    @Column
    public String BookBrief;
    @Column
    public String TotalPages;
    @Column
    public String FreePages;
    @Column
    public String BookStatus;
    @Column
    public String PurchaseStatus;
    @Column
    public String DownloadStatus;
    @Column
    public String CoverImageURL;
    @Column
    public String PageLocation;
    @Column
    public boolean IsFreePage;
    @Column
    public String SellingCurrency;
    @Column
    public String PublisherPrice;
    @Column
    public String BookstoreDiscountPercent;
    @Column
    public String BookstoreDiscount;
    @Column
    public String BookstorePrice;
    @Column
    public Date LastRead;
    @Column
    public Long TimeRead;
    @Column
    public String Readership;
    @Column
    public String Rating;
    @Column
    public String PurchaseDate;
    /**
     * Holds the owning shelf's row ID as a plain long. ModelBookShelf.items() and
     * getBookByBookShelfId both match on this column.
     */
    @Column
    public long BookShelfID;

    /**
     * BookstorePrice uses dots as thousand separators and a comma as the decimal mark. For
     * example, "12.500,50" becomes "12500.50" and parses to 12500.5. A null or unparsable value
     * prints the stack trace and yields 0, so a result of 0 can also mean failure.
     */
    public float getPriceFloat() {
        float price;
        try {
            String raw = BookstorePrice.replace(".", "").replace(",", ".");
            price = Float.parseFloat(raw);
        } catch (Exception e) {
            e.printStackTrace();
            price = 0;
        }
        return price;

    }

    /**
     * Applies the same dot and comma conversion to PublisherPrice, returning 0 on null or bad
     * text.
     */
    public float getPublisherPriceFloat() {
        float price;
        try {
            String raw = PublisherPrice.replace(".", "").replace(",", ".");
            price = Float.parseFloat(raw);
        } catch (Exception e) {
            e.printStackTrace();
            price = 0;
        }
        return price;

    }

    /**
     * Applies the same conversion to the discount percentage, so "12,5" gives 12.5. A dot is
     * treated as a thousand separator and dropped, so "12.5" reads as 125.
     */
    public float getDiscountPercentageFloat() {
        float price;
        try {
            String raw = BookstoreDiscountPercent.replace(".", "").replace(",", ".");
            price = Float.parseFloat(raw);
        } catch (Exception e) {
            e.printStackTrace();
            price = 0;
        }
        return price;

    }

    /**
     * Applies the same conversion to the absolute discount amount, with 0 on null or bad text.
     */
    public float getDiscountFloat() {
        float price;
        try {
            String raw = BookstoreDiscount.replace(".", "").replace(",", ".");
            price = Float.parseFloat(raw);
        } catch (Exception e) {
            e.printStackTrace();
            price = 0;
        }
        return price;

    }

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
     */
    public ModelBook() {
        super();

    }

    /**
     * The parser must sit on the book's start tag. Missing attributes stay null, and the price
     * helpers turn null into 0. AppRegID and UserRegID are not set here even though their columns
     * are notNull, so they must be assigned before saving.
     */
    public ModelBook(XmlPullParser parser) {
        super();

        PublisherID = parser.getAttributeValue(null, "PublisherID");
        PublisherName = parser.getAttributeValue(null, "PublisherName");
        BookID = parser.getAttributeValue(null, "BookID");
        BookTitle = parser.getAttributeValue(null, "BookTitle");
        BookSubTitle = parser.getAttributeValue(null, "BookSubTitle");
        AuthorList = parser.getAttributeValue(null, "AuthorList");
        PublishedYear = parser.getAttributeValue(null, "PublishedYear");
        ISBN = parser.getAttributeValue(null, "ISBN");
        Language = parser.getAttributeValue(null, "Language");
        BookBrief = parser.getAttributeValue(null, "BookBrief");
        TotalPages = parser.getAttributeValue(null, "TotalPages");
        FreePages = parser.getAttributeValue(null, "FreePages");
        BookStatus = parser.getAttributeValue(null, "BookStatus");
        PurchaseStatus = parser.getAttributeValue(null, "PurchaseStatus");
        DownloadStatus = parser.getAttributeValue(null, "DownloadStatus");
        CoverImageURL = parser.getAttributeValue(null, "CoverImageURL");
        SellingCurrency = parser.getAttributeValue(null, "SellingCurrency");
        PublisherPrice = parser.getAttributeValue(null, "PublisherPrice");
        BookstoreDiscountPercent = parser
                .getAttributeValue(null, "BookstoreDiscountPercent");
        BookstoreDiscount = parser.getAttributeValue(null, "BookstoreDiscount");
        BookstorePrice = parser.getAttributeValue(null, "BookstorePrice");
        Readership = parser.getAttributeValue(null, "Readership");
        Rating = parser.getAttributeValue(null, "Rating");
        PurchaseDate = parser.getAttributeValue(null, "PurchaseDate");
    }

    /**
     * Parses TotalPages as a whole number. Null or non-numeric text such as "12a" prints the stack
     * trace and returns 0.
     */
    public int getTotalPage() {
        int val;
        try {
            val = Integer.parseInt(TotalPages);

        } catch (Exception e) {
            e.printStackTrace();
            val = 0;
        }
        return val;
    }

    /**
     * Only the exact text "0" means there are no free pages. Null, empty text or "00" all count as
     * having free pages.
     */
    public boolean isHasFreePages() {
        return !"0".equals(FreePages);
    }

    /**
     * Filters on UserRegID, PublisherID and BookID as bound arguments and returns a single row.
     * AppRegID is not part of the filter, so rows that differ only in AppRegID cannot be told
     * apart here.
     */
    public static ModelBook getBookById(String UserRegID, String PublisherID, String BookID) {
        return new Select()
                .from(ModelBook.class).where("UserRegID = ?", UserRegID)
                .and("PublisherID = ?", PublisherID)
                .and("BookID = ?", BookID)
                .executeSingle();
    }

    /**
     * Takes the shelf ID as an int while the column holds a long, and returns every book stored on
     * that shelf.
     */
    public static List<ModelBook> getBookByBookShelfId(int id) {
        return new Select()
                .from(ModelBook.class).where("BookShelfID = ?", id)
                .execute();
    }

    /**
     * Returns the ModelPartStatus rows whose PartOf column references this book's row ID. The link
     * therefore depends on the book having been saved and given an ID.
     */
    public List<ModelPartStatus> items() {
        return getMany(ModelPartStatus.class, "PartOf");
    }


}
