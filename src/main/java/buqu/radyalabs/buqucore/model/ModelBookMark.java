/*
 * Persists bookmarks in the BookMark table through ActiveAndroid. Each row holds a book ID, a
 * name, a link and a date, all kept as strings. The four-argument constructor only fills a row in
 * memory, and getBookMarkByBookID reads back every row whose BookID equals the given text, passing
 * it as a bound query argument.
 */
package buqu.radyalabs.buqucore.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "BookMark")
public class ModelBookMark extends Model {

    @Column
    public String BookID;
    @Column
    public String BookMarkName;
    @Column
    public String BookMarkLink;
    @Column
    public String BookMarkDate;

    public ModelBookMark() {
        super();
    }

    public ModelBookMark(String BookID, String BookMarkName, String BookMarkLink, String BookMarkDate) {
        super();

        this.BookID = BookID;
        this.BookMarkName = BookMarkName;
        this.BookMarkLink = BookMarkLink;
        this.BookMarkDate = BookMarkDate;
    }

    public static List<ModelBookMark> getBookMarkByBookID(String BookID) {
        return new Select()
                .from(ModelBookMark.class).where("BookID = ?", BookID)
                .execute();
    }
}
