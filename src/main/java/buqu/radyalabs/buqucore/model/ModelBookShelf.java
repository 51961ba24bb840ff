/*
 * Stores a bookshelf in the BookShelf table with a position and a name that must be present and
 * unique. items() returns the ModelBook rows whose BookShelfID column holds this shelf's row ID.
 */
package buqu.radyalabs.buqucore.model;

import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "BookShelf")
public class ModelBookShelf extends Model implements Serializable {

    @Column(notNull = true,unique = true)
    public String BookShelfName;
    @Column
    public long BookShelfPosition;

    public List<ModelBook> items() {
        return getMany(ModelBook.class, "BookShelfID");
    }

}
