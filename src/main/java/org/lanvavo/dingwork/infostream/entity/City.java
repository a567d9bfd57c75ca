package org.lanvavo.dingwork.infostream.entity;

import java.util.List;

/**
 * The city list read with Gson: groups of cities under their initial letter.
 */
public class City {
	private List<CityBean> city;

	public City() {
	}

	public List<CityBean> getCity() {
		return city;
	}

	public static class CityBean {
		private String initial;
		private List<ListBean> list;

		public CityBean() {
		}

		public String getInitial() {
			return initial;
		}

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			private String name;

			public String getName() {
				return name;
			}
		}
	}
}
