/*
 * Parses and rewrites note text in which images, audio and file attachments are inline tags such
 * as <img src='...'/>, <audio src='...' duration='...'></audio> and <attach src='...'></attach>.
 * The three tag patterns drive the text methods, which strip the tags, replace them with bracketed
 * labels, or search for the first attachment's type code (1 image, 2 audio, 3 file, 0 none) and
 * its src value. The builder methods write tags in the form the parsers read back. Two further
 * helpers reorder a note list by a stored pinned record and encrypt a share id.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.util.Base64;

import com.brirobex.ddjni.JniUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.WorkTopDBClient;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.WorkTop;

public class NoteAttachmentUtils {
	/**
	 * The reluctant .*? stops at the first closing token, so adjacent tags match separately;
	 * without DOTALL, a tag split across lines is not matched.
	 */
	public final static String IMGAEONLY="<img src.*?/>";
	public final static String AUDIOONLY="<audio src.*?</audio>";
	public final static String FILEATTACHMENTONLY="<attach src.*?</attach>";
	
	
	private NoteAttachmentUtils(){
		 
	}
	/**
	 * Every other member is static; the holder class creates the only instance lazily, on the
	 * first call here.
	 */
	public final static NoteAttachmentUtils getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	
	private static class SingletonHolder{
		private static final NoteAttachmentUtils INSTANCE =new NoteAttachmentUtils();
	}


	 
	/**
	 * Returns "" for null. Otherwise it removes every tag, and when ShowUserAvatarUtil.isNull
	 * accepts what is left (newlines removed, trimmed), it labels the note by the tag it starts
	 * with, e.g. "<audio src='a.amr' duration='3'></audio>" becomes "[语音]".
	 */
	public static String freshContent(String strSns) {
		 
		if (strSns==null)
		{
			return "";
		}
		
		String str_orig=strSns;
		strSns=strSns.replaceAll(IMGAEONLY, "");
		strSns=strSns.replaceAll(AUDIOONLY, "");
		strSns=strSns.replaceAll(FILEATTACHMENTONLY, "");
		if (ShowUserAvatarUtil.isNull(strSns.replace("\n", "").trim())) {
			if(str_orig.trim().startsWith("<img src"))
				strSns="[图片]";
			else if(str_orig.trim().startsWith("<audio src"))
				strSns="[语音]";
			else if(str_orig.trim().startsWith("<attach src"))
				strSns="[附件]";
		}
		return strSns;
		
	}
	
	/**
	 * Maps the codes from getContentFirstType to labels. Only the image label drops its brackets,
	 * and only when showkuozhao is "1"; any code outside 1 to 3 gives "[未知]".
	 */
	public static String attachmentTypeString(int type,String showkuozhao){
		String typeStr;
		switch (type) {
			case 1:
				if("1".equals(showkuozhao)){
					typeStr="图片";
				}else{
					typeStr="[图片]";
				}
				break;
			case 2:
				typeStr="[语音]";
				break;
			case 3:
				typeStr="[附件]";
				break;
	
			default:
				typeStr="[未知]";
		}
		return typeStr;
	}
	
	/**
	 * 获取图片标签中的src路径
	 */
	public static String getImagePath(String imgpath){
		return getSrcString(imgpath);
	}
	
	public static String getAudioPath(String audiopath){
		return getSrcString(audiopath);
	}
	
	public static String getFilePath(String filepath){
		return getSrcString(filepath);
	}
	
	/**
	 * 将图片、语音、附件标签替换为文字描述
	 */
	public static String getFormateNoteContent(String notecontent){
		String attitudeNoteContent = "";
		//匹配图片，语音，附件
		
		notecontent=notecontent.replaceAll(IMGAEONLY, "[图片]");
		notecontent=notecontent.replaceAll(AUDIOONLY, "[语音]");
		attitudeNoteContent=notecontent.replaceAll(FILEATTACHMENTONLY, "[附件]");
		return attitudeNoteContent;
	}
	
	public static String clearAttachmentsNoteContent(String notecontent){
		String attitudeNoteContent = "";
		
		
		notecontent=notecontent.replaceAll(IMGAEONLY, "");
		notecontent=notecontent.replaceAll(AUDIOONLY, "");
		attitudeNoteContent=notecontent.replaceAll(FILEATTACHMENTONLY, "");
		// After the tags go, all spaces and newlines are removed too, so "hi <img
		// src='a'/>\nthere" gives "hithere".
		attitudeNoteContent=attitudeNoteContent.replace(" ", "");
		attitudeNoteContent=attitudeNoteContent.replace("\n", "");
		return attitudeNoteContent;
	}
	/**
	 * 判断内容为图片语音或者附件开头的，第一个优先级为 图片>语音>附件
	 * @param notecontent
	 * @return
	 */
	public static String getContentFirstTypeString(String notecontent){
		// An empty flag keeps the brackets on the image label.
		return getContentFirstTypeString(notecontent, "");
		
	}
	
	
	public static String getContentFirstTypeString(String notecontent,String showkuozhao){
		int type=getContentFirstType(notecontent);
		return attachmentTypeString(type, showkuozhao);
		
	}
	/**
	 * 获取第一个附件的uirl，没有附件的返回空字符串
	 * @param notecontent
	 * @return
	 */
	public static String getAttachmentFirstUrl(String notecontent ) {
		// Searches by priority (image, then audio, then file), not by position. If a file tag
		// comes before an image, the image's src is returned; with no tag the result is "".
		Pattern patternType1 = Pattern.compile(IMGAEONLY);
		Matcher matcherType1 = patternType1.matcher(notecontent);
		if (matcherType1.find())
		{
			String tempx=matcherType1.group();
			return getImagePath(tempx);
		}
		
		Pattern patternType2 = Pattern.compile(AUDIOONLY);
		Matcher matcherType2 = patternType2.matcher(notecontent);
		if (matcherType2.find())
		{
			String tempx=matcherType2.group();
			return getAudioPath(tempx);
		}
		
		Pattern patternType3 = Pattern.compile(FILEATTACHMENTONLY);
		Matcher matcherType3 = patternType3.matcher(notecontent);
		if (matcherType3.find())
		{
			String tempx=matcherType3.group();
			  return getFilePath(tempx);
		}
		
		return "";
	}

	/**
	 * Uses the same priority as getAttachmentFirstUrl, so "<attach src='f'></attach><img
	 * src='a'/>" yields 1, not 3.
	 */
	public static int getContentFirstType(String notecontent ) {
		Pattern patternType1 = Pattern.compile(IMGAEONLY);
		Matcher matcherType1 = patternType1.matcher(notecontent);
		if (matcherType1.find())
		{
			return 1;
		}
		
		Pattern patternType2 = Pattern.compile(AUDIOONLY);
		Matcher matcherType2 = patternType2.matcher(notecontent);
		if (matcherType2.find())
		{
			return 2;
		}
		
		Pattern patternType3 = Pattern.compile(FILEATTACHMENTONLY);
		Matcher matcherType3 = patternType3.matcher(notecontent);
		if (matcherType3.find())
		{
			return 3;
		}
		
		return 0;
	}
	
	public static int getContentFirstTypeOld(String notecontent ) {
		// The alternation finds whichever tag comes first in the text, so the same note yields 3
		// here.
		Pattern patternType = Pattern.compile(IMGAEONLY+"|"+AUDIOONLY+"|"+FILEATTACHMENTONLY);
		Matcher matcherType = patternType.matcher(notecontent);
		if (matcherType.find())
		{
			String tempx=matcherType.group();
			if(tempx.startsWith("<img"))
			{
				return 1;
			}
			else if(tempx.startsWith("<audio"))
			{
				return 2;
			}
			else if(tempx.startsWith("<attach"))
			{
				return 3;
			}
		}
		
		return 0;
	}
	
    
	public static String deleteAttachmentFileString(String notecontent){
		
		return notecontent.replaceAll(FILEATTACHMENTONLY, "");
	}
	/**
	 * 生成文件标签 方法
	 * @param path
	 * @return
	 */
	public static String getFileattachPath(String path){
		// The single-quoted src is the form getSrcString reads first, so getFilePath returns path
		// unchanged.
		return "<attach src='"+path+"'></attach>";
	}
	/**
	 * 获取音频的地址
	 * @return
	 */
	public static String getAudioFilePath(String audiopath){
		return getSrcString(audiopath);
	}
	/**
	 * Extracts src, first as a quoted value ("src='a.png'" gives "a.png"), then as an unquoted
	 * value ending at "/>" ("<img src=a.png/>" gives "a.png"). If neither form is found, the input
	 * comes back whole.
	 */
	private static String getSrcString(String audiopath2) {
		Pattern patternpath = Pattern.compile("src='.*?'");
		Matcher matcher = patternpath.matcher(audiopath2);
		if (matcher.find())
		{
			String tempx=matcher.group();
			return tempx.replace("src='", "").replace("'", "");
		}
		Pattern patternpath2 = Pattern.compile("src=.*?/>");
		Matcher matcher2 = patternpath2.matcher(audiopath2);
		if (matcher2.find())
		{
			String tempx=matcher2.group();
			return tempx.replace("src=", "").replace("/>", "");
		}
		return audiopath2;
	}
	/**
	 * 获取音频文件时长
	 * @return
	 */
	public static String getAudioFileDuraion(String audioLibel){
		// Reads a quoted duration, e.g. "5" from "duration='5'". Otherwise it falls back to the
		// src value with everything up to a "duration='" removed, which is the plain src when
		// there is no such text.
		Pattern patternpath = Pattern.compile("duration='.*?'");
		Matcher matcher = patternpath.matcher(audioLibel);
		if (matcher.find())
		{
			String tempx=matcher.group();
			return tempx.replace("duration='", "").replace("'", "");
		}
		return getAudioPath(audioLibel).replaceAll(".*duration='", "");
	}
	/**
	 * 设置音频文件完整格式
	 * @return
	 */
	public static String setAudioFileFullPath(String path,String duration){
		
		// Writes the form that AUDIOONLY, getAudioPath and getAudioFileDuraion read back: path
		// "x.amr" and duration "5" round-trip to "x.amr" and "5".
		return "<audio src='" + path + "' duration='" + duration + "'></audio>";
	}
	
	
	
	/**

	 * 对随手记列表排序，以sqlite数据库中的置顶记录为准.

	 * 

	 * @param e_id

	 * 当前用户id .

	 * @param result

	 * 要排序的随手记列表

	 */

	public static void sortNoteWithTopDb(Context context,String e_id,ArrayList<NoteInfo> result,boolean notclear) {

		WorkTopDBClient db = WorkTopDBClient.get(context, e_id);
		ArrayList<WorkTop> topList = db.selectTopData(e_id, 8);

		if (topList != null && !topList.isEmpty()) {

			// Only the first returned pinned record is used.
			WorkTop topId = topList.get(0);
			for (NoteInfo i : result) {
				if (topId.id == i.id) {
					// Moves the matching note to the front; the break right after changing the
					// list stops the for-each from iterating over the modified list.
					result.remove(i);
					result.add(0, i);
					break;
				}
			}
		}else{
			//不保留现有列表时，用本地数据库按时间排序的结果替换
			if(!notclear){
				// Runs only when there is no pinned record and notclear is false. The caller's
				// list is replaced in place by the time-sorted notes, and is left as it was if the
				// query returns null.
				NoteDBClient ndc = NoteDBClient.get(context, e_id);
				ArrayList<NoteInfo> result2 = ndc.select_sorttime(e_id);
				if (result2 != null) {
					result.clear();
					result.addAll(result2);
				}
			}
			
		}

	}
	
	/**
	 * Encrypts with AES/CBC/PKCS5 using key and IV strings from JniUtils, taken as UTF-8 bytes,
	 * and returns Base64 text. Base64.DEFAULT adds line breaks, so the result ends with a newline.
	 * AES needs a 16, 24 or 32 byte key and a 16 byte IV, or init throws.
	 */
	public static String encryptShareId(String shareId) {
		String DEFAULT_ENCODE = "UTF-8";
		String key = JniUtils.getJniAesKey2("1");
		String iv = JniUtils.getJniAesIV2("1");

		IvParameterSpec zeroIv = null;
		try {
			zeroIv = new IvParameterSpec(iv.getBytes(DEFAULT_ENCODE));
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(DEFAULT_ENCODE), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
			return Base64.encodeToString(cipher.doFinal(shareId.getBytes(DEFAULT_ENCODE)),Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a null shareId, is printed and ends here with "".
		return "";
	}
	 
	
}
