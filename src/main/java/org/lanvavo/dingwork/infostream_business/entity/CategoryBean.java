package org.lanvavo.dingwork.infostream_business.entity;

import java.util.List;

import com.brirobex.commonview.pictimeview.CategoryTitle;

/**
 * The category row of the product type list: the tabs of top-level categories.
 */
public class CategoryBean {
	private List<CategoryTitle> tabTitleList;

	public CategoryBean() {
	}

	public List<CategoryTitle> getTabTitleList() {
		return tabTitleList;
	}

	public void setTabTitleList(List<CategoryTitle> tabTitleList) {
		this.tabTitleList = tabTitleList;
	}
}
