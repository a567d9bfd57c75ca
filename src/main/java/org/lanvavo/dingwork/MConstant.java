/*
 * Holds compile-time constants shared across the app: flags, numeric and string category codes,
 * guide and request codes, and fixed sizes. Many codes come as a String and an int pair that hold
 * the same number, so callers can compare either form, and the two must be changed together. Every
 * field is a static final primitive or String, so the compiler copies each value into the classes
 * that use it, and changing one needs those classes recompiled.
 */
package org.lanvavo.dingwork;

public class MConstant {
	/**
	 * This flag and SOPHIX_LOCAL_LOADED are both constant false, so any if-block guarded by either
	 * one alone is never run.
	 */
	public static final boolean bshowInfoLay=false;

	public static final String DEFAULT_APPROVE_AVATAR = "avatar/20210514172503Jhc3JZR7KPpRIbyOPR_1291800.jpg?x-oss-process=style/avatar";

	public static final boolean SOPHIX_LOCAL_LOADED = false;

	public static final String PAY_INTENT = "org.lanvavo.dingwork.wxpay.result";

	public static final float ROUNDPX = 10;

	public static final String USER_APPROVE_TYPE = "approve_user_";

	/**
	 * GROUP_CHAT is 2 and PRIVATE_CHAT is 1, distinct single bits, so one mask can hold both as 3
	 * and each can be tested with a bitwise AND.
	 */
	public static final int GROUP_CHAT = 0b10,PRIVATE_CHAT=0b1;

	/**
	 * Integer.parseInt(NOTE_CATEGORY) gives 8, equal to NOTE_CATEGORY_N; each String and _N pair
	 * below keeps this rule.
	 */
	public static final String NOTE_CATEGORY = "8";
	public static final int NOTE_CATEGORY_N = 8;

	public static final String REPORT_CATEGORY ="7";
	public static final int REPORT_CATEGORY_N = 7;

	public static final String  SPLIT_PIC="a12b@";
	
	public static final String SPLIT_APPROVE_ITEM="a#_@";
	/**
	 * 0x0a is decimal 10 and has no String twin here.
	 */
	public static final int  DRAFT_CATEGORY_DYNAMIC = 0x0a;
	public static final String ATTENDANCE_CORRECT ="16";
	public static final String ATTENDANCE_INDEX ="17";
	public static final int ATTENDANCE_INDEX_N = 17;
	public static final String ATTENDANCE_SETTING ="20";

	public static final String ACADEMY_ZT_CATEGORY ="21";
	public static final String ACADEMY_PD_CATEGORY ="22";
	/**
	 * CUSTOMER_SCHEDULE_INDEX also holds "18", so these two codes cannot be told apart by value
	 * alone.
	 */
	public static final String CAMPANY_SCHOOL_CATEGORY ="18";

	public static final String WORK_CATEGORY = "2";
	public static final int WORK_CATEGORY_N = 2;

	public static final String GROUPNOTICE_CATEGORY = "9";
	public static final int GROUPNOTICE_CATEGORY_N = 9;

	public static final String STUFFLOCATION_CATEGORY = "250";
	public static final int STUFFLOCATION_CATEGORY_N = 250;

	public static final String VOTE_CATEGORY = "12";
	public static final int VOTE_CATEGORY_N = 12;

	public static final String OKR_CATEGORY = "11";
	public static final int OKR_CATEGORY_N = 11;

	public static final String CUSTOMER_SCHEDULE_INDEX = "18";
	public static final String APPROVE_CATEGORY = "6";
	public static final int APPROVE_CATEGORY_N = 6;
	/**
	 * Unlike APPROVE_CATEGORY_N, this value has no String twin, and it is not the int form of any
	 * String constant in this class.
	 */
	public static final int APPROVE_CATEGORY_OLD_N = 60;
	public static final String CALL_CATEGORY = "5";
	public static final int CALL_CATEGORY_N = 5;
	public static final String WX_APP_ID="WX_APP_ID_PLACEHOLDER";

	public static final String SAVE_NOTE_CATEGORY="100";
	public static final int SAVE_NOTE_CATEGORY_N=100;

	public static final String LESSON_CATEGORY = "15";

	public static final int WIDTH=640;

	/**
	 * SHARE_CAGEGORY_RADIO also holds "30", so comparing against one of the two also matches the
	 * other.
	 */
	public static final String MASTER_CIRCLE_NEW_MESSAGE= "30";

	public static final String GROUP_GUIDE_CREATE_CATEGORY="50";
	public static final String GROUP_GUIDE_INVITE_CATEGORY="51";
	public static final String GROUP_GUIDE_KQ_CATEGORY="52";
	public static final String SUBJECT_ADD_NEW = "66";
	public static final String SHARE_CAGEGORY_RADIO= "30";
	public static final String INVITE_BUY_SUCCESS="68";

	public static final String KAOQIN_TO_DISK_NOSIZE= "23";

	public static final String COUPON_NO_TIME_REMIND ="67";

	/**
	 * The LOCAL_NUM_ values are number words, not digit strings, so none of them equals any
	 * numeric category code in this class.
	 */
	public static final String LOCAL_NUM_QINGGAN ="three";
	public static final String LOCAL_NUM_ZHICHANG ="four";
	public static final String LOCAL_NUM_JINRONG ="five";
	public static final String LOCAL_NUM_GUOXUE="six";

	public static final String LOCAL_NUM_GUANLI ="one";
	public static final String LOCAL_NUM_YIGNXIAO ="two";

	/**
	 * All GUIDE_ ints in this class differ: 3, 4 and 9 to 19, plus 200 and 201 for GUIDE_ALL and
	 * GUIDE_BANNER.
	 */
	public static final int GUIDE_EXPORT = 19;
	public static final int GUIDE_MSG_SET = 18;
	/**
	 * The REQUEST_CODE_ values run 10001 to 10005 with none repeated.
	 */
	public final static int REQUEST_CODE_INFO_ATTENTION  = 10004;
	public final static int REQUEST_CODE_SELONE_SHARE_LSEEON = 10001;

	public static final int REQUEST_CODE_SEL_MANY_PERSIONS = 10002;
	public static final int REQUEST_CODE_SEL_STUDY_PERSIONS = 10003;

	/**
	 * The value 100 is also TASKINFO_ADD_SCHEDULE and SAVE_NOTE_CATEGORY_N, and 200 is also
	 * TASKINFO_ADD_ASSESS, so these codes are unique only within their own group.
	 */
	public static final int PB_BACKUP_ON = 100;
	public static final int PB_BACKUP_OFF = 200;


	public final static int GUIDE_REPORT_1 = 3;
	public final static int GUIDE_REPORT_2 = 4;
	public final static int GUIDE_NOTE_G = 9;
	public final static int GUIDE_NOTE_QA = 10;

	public final static int GUIDE_TASK_G = 11;
	public final static int GUIDE_TASK_QA = 12;

	public final static int GUIDE_QH_G = 13;
	public final static int GUIDE_APP_WIDGET_G = 15;
	public final static int GUIDE_OKR_G = 16;
	public final static int GUIDE_OKR_QA = 17;

	public static final int GUIDE_BANNER = 201;
	public static final int GUIDE_ALL = 200;

	public final static int GUIDE_QH_QA = 14;

	public static final int TASKINFO_ADD_SCHEDULE = 100;
	public static final int TASKINFO_ADD_ASSESS = 200;
	public static final int TASKINFO_ADD_SUMMARY = 300;

	/**
	 * ALARM_INIT, ALARM_SET and ALARM_KNOWED are the consecutive values 0, 1 and 2.
	 */
	public final static int ALARM_INIT = 0;
	public final static int ALARM_SET = 1;
	public final static int ALARM_KNOWED = 2;

	public static final int COURSE_IS_MORE_TIME = 1800;

	public final static int REQUEST_CODE_SEL_PAYGROUP  = 10005;

}
