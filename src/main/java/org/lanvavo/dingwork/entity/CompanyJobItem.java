/*
 * Declares the columns of a LitePal row for one job item, with no accessors of its own.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class CompanyJobItem extends LitePalSupport {
	private String created_at;
	private String job_id;
	private int node_id;
	private String title;
	private String uids;
}
