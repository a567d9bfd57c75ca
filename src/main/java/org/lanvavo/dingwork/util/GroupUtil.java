/*
 * Sorts lists in place with Collections.sort, each through the shared key comparison
 * comparePinyin. Users and jobs compare their stored index or pinyin fields directly. Members'
 * names are converted to pinyin by CharacterParser on every comparison. Departments compare
 * order_num first and use their converted names only on ties. A null list is left untouched.
 */
package org.lanvavo.dingwork.util;

import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts members, departments and jobs in alphabetical order of their names' pinyin; names that
 * do not start with a letter go last. Departments go first by the order they were sorted in
 * (order_num, as the sort screen sets it), then by name.
 */
public class GroupUtil {

	public static void sortUserlist(List<SimpleUser> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser a, SimpleUser b) {
				return comparePinyin(a.getCharindex(), b.getCharindex());
			}
		});
	}

	public static void sortJoblist(List<CompanyJob> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<CompanyJob>() {
			@Override
			public int compare(CompanyJob a, CompanyJob b) {
				return comparePinyin(a.getPinyin(), b.getPinyin());
			}
		});
	}

	public static void sortGrouplist(List<Group> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<Group>() {
			@Override
			public int compare(Group a, Group b) {
				// A smaller order_num sorts first; for example, 1 against 3 gives -2. Names decide
				// only when the numbers are equal.
				if (a.getOrder_num() != b.getOrder_num()) return a.getOrder_num() - b.getOrder_num();
				return comparePinyin(pinyin(a.getNickname()), pinyin(b.getNickname()));
			}
		});
	}

	public static void sortMemberlist(List<MembersBean> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<MembersBean>() {
			@Override
			public int compare(MembersBean a, MembersBean b) {
				return comparePinyin(pinyin(a.getUserName()), pinyin(b.getUserName()));
			}
		});
	}

	private static String pinyin(String name) {
		// A null name becomes "", which sorts after any name whose pinyin starts with a letter.
		return name == null ? "" : CharacterParser.getInstance().getSelling(name);
	}

	private static int comparePinyin(String a, String b) {
		// Upper-casing makes case irrelevant: "li" and "Wang" compare as "LI" and "WANG", so li
		// comes first.
		a = a == null ? "" : a.toUpperCase();
		b = b == null ? "" : b.toUpperCase();
		boolean aLetter = a.length() > 0 && a.charAt(0) >= 'A' && a.charAt(0) <= 'Z';
		boolean bLetter = b.length() > 0 && b.charAt(0) >= 'A' && b.charAt(0) <= 'Z';
		// Only the first character decides the group, so "ZHANG" sorts before "#ABC" and before an
		// empty key. Within each group, plain String order applies.
		if (aLetter != bLetter) {
			return aLetter ? -1 : 1;
		}
		return a.compareTo(b);
	}
}
