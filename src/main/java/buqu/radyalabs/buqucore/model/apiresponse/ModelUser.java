/*
 * Stores the user profile as a row of the User table through ActiveAndroid. Instances come from an
 * XML element's attributes or from explicit values, and the static queries read the table back.
 * Neither constructor saves, so a row exists only after Model.save is called.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "User")

public class ModelUser extends Model implements Serializable{
	
	@Column
	public String AppRegID;
	@Column
	public String UserRegID;
	@Column
	public String UserName;
	@Column
	public String UserEmail;
	@Column
	public String Gender;
	@Column
	public String BirthDate;
	@Column
	public String Country;
	@Column
	public String Province;
	@Column
	public String City;
	@Column
	public String Address;
	@Column
	public String Phone;
	
	/**
	 * ActiveAndroid uses this no-argument constructor when it builds objects from rows.
	 */
	public ModelUser() {
		super();
	}
	
	/**
	 * Absent attributes leave their fields null.
	 */
	public ModelUser(XmlPullParser parser){
		
		AppRegID = parser.getAttributeValue(null, "AppRegID");
		UserRegID = parser.getAttributeValue(null, "UserRegID");
		UserName = parser.getAttributeValue(null, "UserName");
		UserEmail = parser.getAttributeValue(null, "UserEmail");
		Gender = parser.getAttributeValue(null, "Gender");
		BirthDate = parser.getAttributeValue(null, "BirthDate");
		Country = parser.getAttributeValue(null, "Country");
		Province = parser.getAttributeValue(null, "Province");
		City = parser.getAttributeValue(null, "City");
		Address = parser.getAttributeValue(null, "Address");
		Phone = parser.getAttributeValue(null, "Phone");
	}

	public ModelUser(String appRegID, String userRegID, String userName, String userEmail, String gender, String birthDate, String country, String province, String city, String address, String phone){
		AppRegID = appRegID;
		UserRegID = userRegID;
		UserName = userName;
		UserEmail = userEmail;
		Gender = gender;
		BirthDate = birthDate;
		Country = country;
		Province = province;
		City = city;
		Address = address;
		Phone = phone;
	}
	
	/**
	 * Selects with no filter or order, so if several rows exist the one returned is whichever
	 * SQLite yields first.
	 */
	public static ModelUser getCurrentUser(){
        return new Select().from(ModelUser.class).executeSingle();
    }
	
	/**
	 * Counts by loading every row into a list and taking its size.
	 */
	public static int getUserSize(){
        return new Select().from(ModelUser.class).execute().size();
    }

}
