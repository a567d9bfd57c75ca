/*
 * Work record fields plus samedata, which treats two records as the same day when the first ten
 * characters of their sort_time match.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;

public class Work_Common extends BaseRequest
{

	public int id;

	public String sort_time;

	public String category;
	
	// 是否归档了
	public int is_filed;

	/**
	 * 本地创建时间
	 */
	public long local_create_time;


	// sort_time 的前10个字符（日期）是否相同
	public boolean samedata(Work_Common c)
	{
		// Both sort_time values must be non-null and at least ten characters long, or these calls
		// throw.
		CharSequence last = c.sort_time.subSequence(0,10);
		CharSequence current = this.sort_time.subSequence(0,10);

		if(current.equals(last))
		{
			return true;
		}
		return false;
	}
	
	
}
