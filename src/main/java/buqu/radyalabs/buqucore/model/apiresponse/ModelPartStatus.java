/*
 * Holds one part entry parsed from XML and persists it as a row of the PartStatus table through
 * ActiveAndroid. The parser constructor copies attributes as strings, getPriceFloat converts
 * BookstorePrice to a number, and getPart loads saved rows by PartOf.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "PartStatus")

public class ModelPartStatus extends Model implements Serializable{

	@Column
    public String PartOf;
	@Column
	public String PartType;
	@Column
	public String PartID;
	@Column
	public String PartInfo;
	@Column
	public String StartPage;
	@Column
	public String EndPage;
	@Column
	public String PublisherPrice;
	@Column
	public String BookstoreDiscountPercent;
	@Column
	public String BookstoreDiscount;
	@Column
	public String BookstorePrice;
	@Column
	public String PurchaseStatus;
	
	/**
	 * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
	 */
	public ModelPartStatus() {
        super();
    }
	
	/**
	 * Reads attributes from the parser's current start tag, and absent ones stay null. PartOf is
	 * not read here and stays null until assigned.
	 */
	public ModelPartStatus(XmlPullParser parser){
		PartType = parser.getAttributeValue(null, "PartType");
		PartID = parser.getAttributeValue(null, "PartID");
		PartInfo = parser.getAttributeValue(null, "PartInfo");
		StartPage = parser.getAttributeValue(null, "StartPage");
		EndPage = parser.getAttributeValue(null, "EndPage");
		PublisherPrice = parser.getAttributeValue(null, "PublisherPrice");
		BookstoreDiscountPercent = parser.getAttributeValue(null, "BookstoreDiscountPercent");
		BookstoreDiscount = parser.getAttributeValue(null, "BookstoreDiscount");
		BookstorePrice = parser.getAttributeValue(null, "BookstorePrice");
		PurchaseStatus = parser.getAttributeValue(null, "PurchaseStatus");
	}

	/**
	 * Drops dots as thousands marks and turns the comma into the decimal point, so "12.500,75"
	 * becomes 12500.75. A null or unparsable price is caught and yields 0.
	 */
	public float getPriceFloat(){
		float priceFloat = 0;
		try{
			String priceStringNoMark = BookstorePrice.replace(".", "").replace(",", ".");
			priceFloat = Float.parseFloat(priceStringNoMark);
		}catch(Exception e){
			e.printStackTrace();
		}
		return priceFloat;
	}
	
	public static  List<ModelPartStatus> getPart(String partOf){
        return new Select().from(ModelPartStatus.class).where("PartOf = ?",partOf).execute();
    }
}
