/*
 * Static helpers shared across the app: stream, digest, date and pixel conversions, SQL column and
 * placeholder strings, a phone-contacts reader, pinyin conversion, and updates to the signed-in
 * user's settings. The settings updaters change the UserTab held by ChatApplication first and then
 * the matching row through UserDB. The icon helpers run in order: upZipFile unpacks the bundled
 * icons archive once into a folder, and getSubFiles records that folder's files and their indices
 * in ChatApplication. getIcon and getRandom then read from those results.
 */
package com.chat.chattools.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.chat.chattools.ChatApplication;
import com.chat.chattools.cmd.jdata.bean.FriendList;
import com.chat.chattools.cmd.jdata.bean.Friends;
import com.chat.chattools.cmd.jdata.bean.MobileList;
import com.chat.chattools.sqlite.UserDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("SimpleDateFormat")
public class BaseUtil {
	/**
	 * Chunk size for copying each zip entry; one 1 MiB buffer is allocated per entry.
	 */
	private final static int BUFF_SIZE = 1024 * 1024;

	/**
	 * 日志
	 * 
	 * @param TAG
	 * @param message
	 */
	public static void log(String TAG, String message) {
		Log.e(TAG, message);
	}

	/**
	 * 流转String
	 * 
	 * @param InputStream
	 *            is
	 */
	public static String convertStreamToString(InputStream is) {
		// Uses the platform default charset, and readLine drops line breaks, so "a\nb" comes back
		// as "ab"; on a read error the text read so far is returned.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here even on success, so callers must not reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * MD5摘要
	 * 
	 * @param byte[]
	 *            val
	 * @return byte[]
	 */
	public static byte[] md5(byte[] val) {
		MessageDigest algorithm;
		byte[] digest = null;
		try {
			// Returns the 16-byte digest, or null when MD5 is unavailable.
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(val);
			digest = algorithm.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

	/**
	 * 转换时间类型
	 * 
	 * @param Date
	 *            date，String formatType
	 * @return string
	 */
	@SuppressLint("SimpleDateFormat")
	public static String date2String(Date date, String formatType) {
		// A null date formats the current time instead; a new SimpleDateFormat is built on each
		// call, so no formatter is shared between threads.
		String result = date != null ? new SimpleDateFormat(formatType)
				.format(date) : new SimpleDateFormat(formatType)
				.format(new Date());
		return result;
	}

	/**
	 * 转换时间类型
	 * 
	 * @param String
	 *            date
	 * @return Date
	 */
	public static Date string2date(String date) {
		try {
			// Null or empty input and unparseable text all yield the current time, so callers
			// can't tell a failure from a real current time.
			return !TextUtils.isEmpty(date) ? new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").parse(date) : new Date();
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date();
		}
	}

	/**
	 * 把dp值转换成px像素值
	 * 
	 * @param Context
	 *            ,dpView
	 * @return int
	 */
	public static int dip2px(Context context, float dpView) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5 px.
		return (int) (dpView * density + 0.5f);
	}

	/**
	 * 拼接列名（跳过第一列），以逗号分隔
	 * 
	 * @param String
	 *            []column
	 * @return String
	 */
	public static String getString(String[] column) {
		String columns = "";
		// Starts at 1 to skip the id column, so Constants.userTab yields
		// "phoneNum,memberId,lastDate,pswd,comPwd,bReviceNoFri".
		for (int i = 1, len = column.length; i < len; i++) {
			columns += column[i] + ",";
		}
		// Cuts the trailing comma; an array with fewer than two names leaves an empty string, and
		// substring then throws StringIndexOutOfBoundsException.
		return columns.substring(0, columns.length() - 1);
	}

	/**
	 * 生成 columnLen-1 个以逗号分隔的占位符
	 * 
	 * @param int
	 *            columnLen
	 * @return String
	 */
	public static String getStringValue(int columnLen) {
		String columns = "";
		// Emits columnLen-1 marks, so it matches getString for the same array: 4 gives "?,?,?"; a
		// columnLen below 2 throws at the substring.
		for (int i = 1; i < columnLen; i++) {
			columns += "?,";
		}
		return columns.substring(0, columns.length() - 1);
	}

	/**
	 * 获取当前手机通讯录里面的联系人
	 * 
	 * @param Activity
	 * @return Friends 已通讯录实体
	 */
	public static Friends getContactsInfo(Activity activity) {
		Cursor cursorPhone = null;
		try {
			final String[] CONTACTOR_ION = new String[] {

			ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER
			};
			ContentResolver resolver = activity.getContentResolver();
			// Only the id, name and has-number flag are read here; the numbers come from a second
			// query per contact.
			cursorPhone = resolver.query(
					ContactsContract.Contacts.CONTENT_URI, CONTACTOR_ION, null,
					null, null);
			int allCount = cursorPhone.getCount();
			// No contacts gives null, as does any exception below; the outer cursor is closed in
			// finally either way.
			if (allCount < 1) {
				return null;
			}

			FriendList[] fl = new FriendList[allCount];
			int index = 0;
			// 迭代出数据表每一行
			while (cursorPhone.moveToNext()) {
				FriendList list = new FriendList();
				int idColumnIndex = cursorPhone
						.getColumnIndex(ContactsContract.Contacts._ID);
				int nameColumnIndex = cursorPhone
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String contactId = cursorPhone.getString(idColumnIndex);
				String disPlayName = cursorPhone.getString(nameColumnIndex);
				int phoneCount = cursorPhone.getInt(cursorPhone
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// Contacts without a number keep a null mobile list rather than an empty array.
				MobileList[] mobileList = null;
				if (phoneCount > 0) {
					String[] CONTACTOR_ION1 = new String[] {
						ContactsContract.CommonDataKinds.Phone.NUMBER };
					Cursor phones = activity.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							CONTACTOR_ION1,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
					try {
						// The array is sized from the cursor count so each number lands in its own
						// slot; the cursor is closed even if reading fails.
						mobileList = new MobileList[phones.getCount()];
						int index1 = 0;
						while (phones.moveToNext()) {
							MobileList mobile = new MobileList();
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							mobile.setMobile(phoneNumber);
							mobileList[index1] = mobile;
							index1++;
						}
					} finally {
						phones.close();
					}
				}
				list.setName(disPlayName);
				list.setMobileList(mobileList);
				fl[index] = list;
				index++;
			}
			Friends people = new Friends();
			people.setFriendList(fl);
			return people;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursorPhone != null) {
				cursorPhone.close();
			}
		}
	}

	/**
	 * After a recreate, puts the fragments that the manager restored (tagged with their index)
	 * in the list in place of the new ones.
	 */
	public static void restoreFragments(FragmentActivity activity, ArrayList<Fragment> list) {
		for (int i = 0; i < list.size(); i++) {
			Fragment restored = activity.getSupportFragmentManager().findFragmentByTag(i + "");
			// Slots with no fragment under tag "0", "1" and so on keep the freshly created
			// instance.
			if (restored != null) {
				list.set(i, restored);
			}
		}
	}

	/**
	 * 汉字转换为汉语拼音
	 * 
	 * @param String
	 *            汉字
	 * @return String 大写拼音首汉字，数字，特殊字符
	 */
	@SuppressLint("DefaultLocale")
	public static String toPinYintwo(final String hanzhis) {
		char[] hanzhi = hanzhis.toCharArray();
		String pinyinTemp = "";
		String[] pinyinRecord = new String[hanzhi.length];
		// 输出格式：大写、无声调、ü 用 v 表示
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// Each character contributes one syllable. Polyphonic characters take their first
			// reading, and anything without a reading, such as Latin letters or digits, is
			// uppercased as is, so "李a1" becomes "LIA1".
			for (char ch : hanzhi) {
				pinyinRecord = PinyinHelper.toHanyuPinyinStringArray(ch,
						outputFormat);
				if (pinyinRecord != null && pinyinRecord.length > 0) {
					pinyinTemp += pinyinRecord[0].toString();
				} else {
					pinyinTemp += String.valueOf(ch).toUpperCase();
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error, the characters converted so far are returned.
			e.printStackTrace();
		}
		// trim removes only leading and trailing spaces; spaces inside the input stay.
		return pinyinTemp.trim();
	}

	/**
	 * 更新二级密码
	 * 
	 * @param Activity
	 * @param String
	 */
	public static void updateComPwd(Activity activity, String item) {
		UserDB userDB = new UserDB(activity);
		// Clears Temporary.comPwdS before the new value is stored; the cached UserTab must be
		// non-null, so a user must already be loaded.
		Temporary.comPwdS = null;
		((ChatApplication) activity.getApplication()).getUserTab().setComPwd(
				item);
		// UserDB.update encrypts this column before writing, while the in-memory copy keeps the
		// plain value.
		userDB.update(((ChatApplication) activity.getApplication())
				.getUserTab().getPhoneNum(), Constants.userTab[5],
				new String[] { item });
	}

	/**
	 * 更新拒绝接受没有通讯录好友的信息
	 * 
	 * @param Activity
	 * @param String
	 */
	public static void updateBReviceNoFri(Activity activity, String item) {
		UserDB userDB = new UserDB(activity);
		((ChatApplication) activity.getApplication()).getUserTab()
				.setbReviceNoFri(item);
		// Same order as updateComPwd, memory first and then the database, keyed by the cached
		// phone number.
		userDB.update(((ChatApplication) activity.getApplication())
				.getUserTab().getPhoneNum(), Constants.userTab[6],
				new String[] { item });
	}

	/**
	 * 更新密码
	 * 
	 * @param Activity
	 * @param String
	 *            item
	 */
	public static void updatePwd(Activity activity, String item) {
		UserDB userDB = new UserDB(activity);
		((ChatApplication) activity.getApplication()).getUserTab().setPswd(item);
		userDB.update(((ChatApplication) activity.getApplication())
				.getUserTab().getPhoneNum(), Constants.userTab[4],
				new String[] { item });
	}

	/**
	 * 解压文件
	 * @param folderPath 目录路径
	 * @throws ZipException,IOException
	 */
	@SuppressWarnings("unchecked")
	public static void upZipFile(Activity activity,String folderPath  ) throws ZipException,
			IOException {
		File desDir = new File(folderPath);
		// The folder's existence marks the icons as already unpacked; if it exists, only the file
		// list is refreshed.
		if (!desDir.exists()) {
            desDir.mkdirs();	
			// The bundled asset is first copied to the cache dir because ZipFile needs a file
			// path; an existing copy is reused.
			File path = new File(activity.getCacheDir(),Constants.iconsFiles+".zip");
			if(!path.exists()){
				OutputStream fos = null;
				InputStream ins = null;
				try {
					fos = new FileOutputStream(path);
					ins = activity.getResources().getAssets().open(Constants.iconsFiles+".zip");
					byte[] b = new byte[1024];
					int len ;
					while(( len = ins.read(b))!=-1){
						fos.write(b, 0, len);
					}
				} catch (IOException e) {
					// Neither a partial copy nor the empty folder is kept, so the next call tries again.
					path.delete();
					desDir.delete();
					throw e;
				} finally {
					if (fos != null) {
						fos.close();
					}
					if (ins != null) {
						ins.close();
					}
				}
			}
			ZipFile zf = new ZipFile(path);
			try {
				for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					InputStream in = zf.getInputStream(entry);
					String str = folderPath + File.separator + entry.getName();
					// Takes the path's ISO-8859-1 bytes and decodes them as GB2312, so entry names
					// that were read as Latin-1 come out as Chinese text.
					str = new String(str.getBytes("8859_1"), "GB2312");
					File desFile = new File(str);
					if (!desFile.exists()) {
						File fileParentDir = desFile.getParentFile();
						if (!fileParentDir.exists()) {
							fileParentDir.mkdirs();
						}
						desFile.createNewFile();
					}
					// Opening the stream truncates any existing file, so a re-run overwrites
					// rather than appends.
					OutputStream out = new FileOutputStream(desFile);
					try {
						byte[] buffer = new byte[BUFF_SIZE];
						int realLength;
						while ((realLength = in.read(buffer)) > 0) {
							out.write(buffer, 0, realLength);
						}
					} finally {
						in.close();
						out.close();
					}
				}
			} finally {
				// Closing the archive also closes any entry stream still open.
				zf.close();
			}
			getSubFiles(activity,folderPath);
			// The cached archive is deleted only after a complete extraction and file listing.
			path.delete();
		}else{
			getSubFiles(activity,folderPath);
		}
	}
	
	/**
	 * 遍历获取文件
	 * @param path 目录路径
	 */
	public static void getSubFiles(Activity activity,String path ) {
		File baseDir = new File(path);
		File[] files = null;
		ArrayList<String> ret = new ArrayList<String>();
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		// 获得文件夹下面的所有文件和子文件夹（文件+目录）
		files = baseDir.listFiles();
		// When path is not a readable directory, listFiles returns null and the application's
		// lists are left untouched.
		if(files!=null){
			int len = files.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (files[i].isFile()) {
						ret.add(files[i].getAbsolutePath());
						// Stores the position in listFiles order, so gaps remain: [a.png, dir,
						// b.png] gives icons [a, b] and names [0, 2].
						indexs.add(i);
					}
				}
			}
			((ChatApplication) activity.getApplication()).setIcons(ret);
			((ChatApplication) activity.getApplication()).setIconsName(indexs);
		}
	}
	
	/**
	 * 获取图标
	 * @param path 文件路径
	 */
	public static Drawable getIcon(Activity activity,String path) {
		// Decodes the file on every call with no caching; a file that can't be decoded gives null.
		return BitmapDrawable.createFromPath(path);
	}
	
	/**
	 * 获取随机图标文件名
	 */
	public static String getRandom(Activity activity) {
		Random rd = new Random();
		List<Integer> fileName = ((ChatApplication) activity.getApplication()).getIconsName();
		// Picks one stored index, not a path; an empty list makes nextInt throw
		// IllegalArgumentException, so getSubFiles must have found files first.
		int index =rd.nextInt(fileName.size());
		return String.valueOf(fileName.get(index));
	}
}
