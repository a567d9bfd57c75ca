/*
 * Holds one shared, in-memory set of lists and objects for the app: approval data, company users,
 * work lists, notices, sign-in and attendance records, and media account info. Callers get the
 * single instance through getInstance, then pass data between screens by calling a setter in one
 * place and the matching getter in another. Each setter stores the reference it is given and each
 * getter returns that same reference, so every holder shares one object and can modify it. A slot
 * keeps its value until a setter replaces it. The static copyData helper builds a separate list of
 * SimpleUser copies.
 */
package org.lanvavo.dingwork.util;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.ApproveProcessUserNew;
import org.lanvavo.dingwork.approve.data.ApproveSender;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.SeledCompanyUsers;
import org.lanvavo.dingwork.attendance.AttendanceAutoPunchSignEntity;
import org.lanvavo.dingwork.attendance.AttendanceSignIndexScheduleEntity;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UidInfo;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;

public class TempDataUtil {

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all callers read and write one set of fields; the null check and the assignment run without
	 * any locking.
	 */
	public static TempDataUtil getInstance()
	{
		if (tempDataUtil == null)
			tempDataUtil = new TempDataUtil();
		return tempDataUtil;
	}

	public ArrayList<CompanyJob> getCompanyJobs() {
		return companyJobs;
	}

	/**
	 * Stores the caller's list itself; adding to that list later also changes what getCompanyJobs
	 * returns.
	 */
	public void setCompanyJobs(ArrayList<CompanyJob> companyJobs) {
		this.companyJobs = companyJobs;
	}

	public ArrayList<SimpleUser> getUserList() {
		return userList;
	}

	/**
	 * userList and userList2 are independent slots, so a second backup stored through setUserList2
	 * leaves the first one as it was.
	 */
	public void setUserList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public ArrayList<SimpleUser> getUserList2() {
		return userList2;
	}

	public void setUserList2(ArrayList<SimpleUser> userList2) {
		this.userList2 = userList2;
	}

	public ArrayList<UidInfo> getUidInfos() {
		return uidInfos;
	}

	/**
	 * uidInfos and uidInfos2 likewise hold two separate member id lists, and setting one does not
	 * touch the other.
	 */
	public void setUidInfos(ArrayList<UidInfo> uidInfos) {
		this.uidInfos = uidInfos;
	}

	public ArrayList<UidInfo> getUidInfos2() {
		return uidInfos2;
	}

	public void setUidInfos2(ArrayList<UidInfo> uidInfos2) {
		this.uidInfos2 = uidInfos2;
	}

	public List<Approve> getApproveArrayList() {
		return approveArrayList;
	}

	/**
	 * Accepts any List implementation, unlike most slots here, which are typed as ArrayList.
	 */
	public void setApproveArrayList(List<Approve> approveArrayList) {
		this.approveArrayList = approveArrayList;
	}

	public String getPhoto_list() {
		return photo_list;
	}

	/**
	 * Holds a single String rather than a list.
	 */
	public void setPhoto_list(String photo_list) {
		this.photo_list = photo_list;
	}

	public ArrayList<Report> getReportlist() {
		return reportlist;
	}

	public void setReportlist(ArrayList<Report> reportlist) {
		this.reportlist = reportlist;
	}

	public ArrayList<WorkList> getTemp_today_list() {
		return temp_today_list;
	}

	public void setTemp_today_list(ArrayList<WorkList> temp_today_list) {
		this.temp_today_list = temp_today_list;
	}

	public ArrayList<WorkList> getSendwork_list() {
		return sendwork_list;
	}

	public void setSendwork_list(ArrayList<WorkList> sendwork_list) {
		this.sendwork_list = sendwork_list;
	}

	public ArrayList<GongGao> getGonggaos() {
		return gonggaos;
	}

	public void setGonggaos(ArrayList<GongGao> gonggaos) {
		this.gonggaos = gonggaos;
	}

	public ArrayList<QianDao> getAllQiandaoLists() {
		return allQiandaoLists;
	}

	public void setAllQiandaoLists(ArrayList<QianDao> allQiandaoLists) {
		this.allQiandaoLists = allQiandaoLists;
	}

	/** 复制userList. */
	public static ArrayList<SimpleUser> copyData(ArrayList<SimpleUser> userList){
		// Returns null, not an empty list, for both a null and an empty input, so callers must
		// check for null. For a list of three users the result is a new list holding three new
		// SimpleUser objects built by the copy constructor, in the same order, and the input list
		// itself is left unchanged.
		ArrayList<SimpleUser> simpleUsers = null;
		if (userList != null && userList.size() > 0){

			// Sizing the new list to the input avoids regrowth while copying.
			simpleUsers = new ArrayList<SimpleUser>(userList.size());
			for (SimpleUser simpleUser : userList) {
				simpleUsers.add(new SimpleUser(simpleUser));
			}
		}
		return simpleUsers;
	}

	public List<ApproveType> getApproveTypes() {
		return approveTypes;
	}

	public void setApproveTypes(List<ApproveType> approveTypes) {
		this.approveTypes = approveTypes;
	}

	public SparseArray<ArrayList<WorkList>> getHistory_multi_works_map() {
		return history_multi_works_map;
	}

	/**
	 * The SparseArray maps int keys to work lists, and SparseArray.get returns null for a key that
	 * was never put.
	 */
	public void setHistory_multi_works_map(SparseArray<ArrayList<WorkList>> history_multi_works_map) {
		this.history_multi_works_map = history_multi_works_map;
	}

	public LongSparseArray<Integer> getApproveMsgArray() {
		return approveMsgArray;
	}

	/**
	 * Keys are longs and values are boxed Integers, held in the support-library LongSparseArray.
	 */
	public void setApproveMsgArray(LongSparseArray<Integer> approveMsgArray) {
		this.approveMsgArray = approveMsgArray;
	}

	public ArrayList<AttendanceSignIndexScheduleEntity> getAttIndexSchedulesList() {
		return attIndexSchedulesList;
	}

	public void setAttIndexSchedulesList(ArrayList<AttendanceSignIndexScheduleEntity> attIndexSchedulesList) {
		this.attIndexSchedulesList = attIndexSchedulesList;
	}

	public ArrayList<Group> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

	public CompanyUsers getCompanyUsers() {
		return companyUsers;
	}

	public void setCompanyUsers(CompanyUsers companyUsers) {
		this.companyUsers = companyUsers;
	}

	public HashSet<Integer> getSeledIds() {
		return seledIds;
	}

	/**
	 * A HashSet keeps each id once, so adding an id that is already present leaves the set
	 * unchanged.
	 */
	public void setSeledIds(HashSet<Integer> seledIds) {
		this.seledIds = seledIds;
	}

	public SeledCompanyUsers getSeledCompanyUsers() {
		return seledCompanyUsers;
	}

	/**
	 * seledCompanyUsers, seledCompanyUsers2 and sponsorCompanyUsers share one type but are three
	 * separate slots; storing into one leaves the other two as they were.
	 */
	public void setSeledCompanyUsers(SeledCompanyUsers seledCompanyUsers) {
		this.seledCompanyUsers = seledCompanyUsers;
	}

	public SeledCompanyUsers getSeledCompanyUsers2() {
		return seledCompanyUsers2;
	}

	public void setSeledCompanyUsers2(SeledCompanyUsers seledCompanyUsers2) {
		this.seledCompanyUsers2 = seledCompanyUsers2;
	}

	public SeledCompanyUsers getSponsorCompanyUsers() {
		return sponsorCompanyUsers;
	}

	public void setSponsorCompanyUsers(SeledCompanyUsers sponsorCompanyUsers) {
		this.sponsorCompanyUsers = sponsorCompanyUsers;
	}

	public ApproveSender getApproveSender() {
		return approveSender;
	}

	public void setApproveSender(ApproveSender approveSender) {
		this.approveSender = approveSender;
	}

	/**
	 * The accessor names are spelled differently from the field, but both getApprivegroups and
	 * setApprivegroups read and write approvegroups.
	 */
	public ArrayList<ApproveGroup> getApprivegroups() {
		return approvegroups;
	}

	public void setApprivegroups(ArrayList<ApproveGroup> approvegroups) {
		this.approvegroups = approvegroups;
	}

	public List<CUser> getApprovemanyUsers() {
		return approvemanyUsers;
	}

	public void setApprovemanyUsers(List<CUser> approvemanyUsers) {
		this.approvemanyUsers = approvemanyUsers;
	}

	public MediaAccountInfo getMediaAccountInfo() {
		return mediaAccountInfo;
	}

	public void setMediaAccountInfo(MediaAccountInfo mediaAccountInfo) {
		this.mediaAccountInfo = mediaAccountInfo;
	}

	public ApproveProcessUserNew getApproveProcessUserNew() {
		return approveProcessUserNew;
	}

	public void setApproveProcessUserNew(ApproveProcessUserNew approveProcessUserNew) {
		this.approveProcessUserNew = approveProcessUserNew;
	}

	public List<AttendanceAutoPunchSignEntity> getAutoPunchSignEntities() {
		return autoPunchSignEntities;
	}

	public void setAutoPunchSignEntities(List<AttendanceAutoPunchSignEntity> autoPunchSignEntities) {
		this.autoPunchSignEntities = autoPunchSignEntities;
	}

	/**
	 * No field has an initializer, so the getter for any slot that was never set returns null.
	 */
	private List<ApproveType> approveTypes;

	private ArrayList<GongGao> gonggaos;
	private ArrayList<QianDao> allQiandaoLists;
	private String photo_list;
	private ArrayList<Report> reportlist;
	private ArrayList<WorkList> temp_today_list;
	private ArrayList<WorkList> sendwork_list;

	/** 公司职务列表. */
	private ArrayList<CompanyJob> companyJobs;

	/** 第一次备份的公司成员列表. */
	private ArrayList<SimpleUser> userList;

	/** 第二次备份的公司成员列表. */
	private ArrayList<SimpleUser> userList2;

	/** 第一次上拉时备份的公司成员id列表. */
	private ArrayList<UidInfo> uidInfos;

	/** 第二次上拉时备份的公司成员id列表. */
	private ArrayList<UidInfo> uidInfos2;

	/** 日常审批列表缓存. */
	private List<Approve> approveArrayList;

	/** 审批发送数据容器. */
	private ApproveSender approveSender;

	/**
	 * Backing field for getInstance; being static, the cached data lives as long as the class
	 * stays loaded.
	 */
	private static TempDataUtil tempDataUtil;
	/** ding动 历史多发*/
	private SparseArray<ArrayList<WorkList>> history_multi_works_map;

	private LongSparseArray<Integer> approveMsgArray;

	private ArrayList<AttendanceSignIndexScheduleEntity> attIndexSchedulesList;

	private ArrayList<Group> groups;
	private CompanyUsers companyUsers;

	/** 新建审批中可能用到数据缓存对象 */
	private HashSet<Integer> seledIds;
	private SeledCompanyUsers seledCompanyUsers;

	/** 指定抄送人对象 */
	private SeledCompanyUsers seledCompanyUsers2;
	/** 会议发起人对象 */
	private SeledCompanyUsers sponsorCompanyUsers;

	/** 第一次备份的审批组. */
	private ArrayList<ApproveGroup> approvegroups;
	private List<CUser> approvemanyUsers;
	/** 媒体公众号详细信息缓存对象 */
	private MediaAccountInfo mediaAccountInfo;
	/** 流程流转规则--传递 */
	private ApproveProcessUserNew approveProcessUserNew;
	/** 自动打卡的条件 */
	private List<AttendanceAutoPunchSignEntity> autoPunchSignEntities;
}
