/*
 * Holds preference key names and a lazily cached current user. getCurrentUser loads
 * ModelUser.getCurrentUser() only while the cache is null, and setCurrentUser replaces the cache,
 * so setting null makes the next get reload it.
 */
package buqu.radyalabs.buqucore.helper;

import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

public class Constant {

	public static String LOGIN_STATE = "LOGIN_STATE";
	public static String LOCALE = "LOCALE";
	public static String BOOKSTORENAME = "BOOKSTORENAME";
	private static ModelUser USER_CREDENTIAL;
	
	public static ModelUser getCurrentUser(){
		if (USER_CREDENTIAL==null){
			USER_CREDENTIAL = ModelUser.getCurrentUser();
		}
		return USER_CREDENTIAL;
	}
	
	public static void setCurrentUser(ModelUser user){
		USER_CREDENTIAL = user;
	}

}
