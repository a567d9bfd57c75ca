/*
 * Stores, deletes and looks up default-chosen users through LitePal. Records are keyed by the
 * current user id plus three category values.
 */
package org.lanvavo.dingwork.db;

import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.entity.DefaultChoosedUser;

public class DefaultChoosedUserDBClient {
	
	public static boolean insert(final DefaultChoosedUser user){
		return user.save();
	}
	
	public static int delete(String currentUid,String bigType,String localTopType,String leveltype){
		// Returns the number of rows deleted. localTopType is matched against the groupId column
		// and leveltype against smallType, the same mapping select uses.
		return LitePal.deleteAll(DefaultChoosedUser.class, "currentUesrId = ? and bigType = ? and groupId = ? and smallType = ?", currentUid,bigType,localTopType,leveltype);
	}
	
	public static List<DefaultChoosedUser> select(String currentUid,String bigType,String localTopType,String leveltype){
		return LitePal.where("currentUesrId = ? and bigType = ? and groupId = ? and smallType = ?",currentUid,bigType,localTopType,leveltype).find(DefaultChoosedUser.class);
	}
	
	
}
