/*
 * Collects stateless static helpers: hex and MD5 conversions, regex checks for email, passwords,
 * phone numbers, codes and time ranges, URL building that appends query parameters after '?' or
 * '&', and splitting of delimited text into lists, pairs or maps. Most checks go through matches,
 * which returns false for null instead of throwing. buildConfigUrl reads its switches from
 * PreferenceStore and maps the app language through toLangCode.
 */
package com.lanlerio.aqsh.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import app.api.ApiClient;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StringHelper {

	/**
	 * Returns the text between the first start and the first end after it, or "" if either is missing.
	 * Example: ("a[b]c", "[", "]") gives "b".
	 */
	public static String substringBetween(String arg0, String start, String end) {
		int s = arg0.indexOf(start);
		int e = arg0.indexOf(end, s + start.length());
		if (s < 0) {
			return "";
		}

		if (e < 0) {
			return "";
		}

		arg0 = arg0.substring(s, e);
		return arg0.substring(start.length());

	}

	public static String trimTrailingZeros(String number) {
		if (number.indexOf(".") > 0) {
			// Runs only when a '.' appears after the first character; it strips all trailing zeros
			// and then a dangling point, so 1.500 becomes 1.5 and 2.00 becomes 2.
			number = number.replaceAll("0+?$", "");
			number = number.replaceAll("[.]$", "");
		}
		return number;
	}

	public static String toHex4(String s) {
		StringBuilder sb = new StringBuilder("");
		String temp = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			temp = Integer.toHexString(ch);// 十进制转十六进制
			// Pads each char's hex to four digits, so 'A' (0x41) becomes 0041.
			if (temp.length() < 4) {
				for (int o = 0; o < 4 - temp.length(); o++) {
					sb.append(0);
				}
			}
			sb.append(temp);
		}
		return sb.toString();

	}

	public static String bytesToHex(byte[] bytes) throws Exception {
		String strHex = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < bytes.length; n++) {
			// Adding 256 and then masking with 0xFF yields the unsigned value, so byte -1 becomes
			// ff.
			strHex = Integer.toHexString(256 + bytes[n] & 0xFF);
			/* 每个字节由两个字符表示，位数不够，高位补0 */
			sb.append((strHex.length() == 1) ? "0" + strHex : strHex);
		}

		return sb.toString();
	}

	public static String hexToString(String hexString) {
		int len = hexString.length();
		byte[] b = new byte[len / 2];
		// Reads two hex digits per byte and ignores a trailing odd digit; a pair that fails to
		// parse leaves that byte 0.
		for (int i = 0; i < len / 2; i++) {
			try {
				b[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xFF);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {
			hexString = new String(b, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hexString;
	}

	public static boolean isValidEmail(String str) {
		return isValidEmail(str, false);
	}

	/**
	 * 验证邮箱：最后一个.需位于最后一个@之后
	 * 
	 * @param filterChinese 是否拒绝包含中文的邮箱
	 */
	public static boolean isValidEmail(String str, boolean filterChinese) {
		if (str == null || "".equals(str)) {
			return false;
		}
		if (filterChinese && containsChinese(str)) {
			LogHelper.info("邮箱字符串包含中文:" + str);
			return false;
		}
		int upoint = str.lastIndexOf('.');
		int uat = str.lastIndexOf('@');
		if (upoint < 0 || uat < 0 || upoint < uat)
			return false;
		return true;
	}

	public static boolean isAlphanumeric6(String str) {
		String regex = "^([a-zA-Z0-9]){6}$";
		return matches(regex, str);
	}

	public static boolean isValidName(String value) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
			return false;
		}
		if (value.length() > 30) {
			return false;
		}
		return true;
	}

	public static boolean isDigits(String value) {
		String regex = "^[0-9]*$";
		return Pattern.matches(regex, value);
	}

	/**
	 * 弱密码
	 */
	public static boolean isNotStrongPassword(String str) {
		// A null password is reported as not weak, since isStrongPassword would throw on null.
		if (str == null) {
			return false;
		}
		return !isStrongPassword(str);
	}

	/**
	 * 强密码，同时包含字母和数字，区分大小写
	 */
	public static boolean isStrongPassword(String str) {
		boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母

		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) { // 用char包装类中的判断数字的方法判断每一个字符
				isDigit = true;
			} else if (Character.isLetter(str.charAt(i))) { // 用char包装类中的判断字母的方法判断每一个字符
				isLetter = true;
			}
		}
		String regex = "^[a-zA-Z0-9]{8,16}$";
		// Needs at least one digit, at least one letter, and 8 to 16 ASCII letters or digits in
		// total, so abc12345 passes while abcdefgh and a1 fail.
		if (isDigit && isLetter && str.matches(regex)) {
			return true;
		}
		return false;
	}

	/**
	 * 6到16位密码
	 */
	public static boolean isValidPassword(String str) {
		if (str == null) {
			return false;
		}

		String regex = "^[0-9a-zA-Z]{6,16}$";
		return matches(regex, str);
	}

	/**
	 * 纯数字2-19位，或+号开头后接1-18位数字
	 */
	public static boolean isValidPhoneNumber(String phone) {
		String regex = "^[+]{1}[0-9]{1,18}$|^[0-9]{2,19}$";
		// Accepts either '+' followed by 1 to 18 digits or 2 to 19 plain digits, so the total
		// length stays between 2 and 19.
		return Pattern.matches(regex, phone) && phone.length() >= 2 && phone.length() <= 19;
	}
	
	public static boolean isNotEmpty(String v){
		return !TextUtils.isEmpty(v);
	}
	
	/**
	 * 昵称验证，不能为空白，最多14个字符
	 */
	public static boolean isValidNickname(String str){
		if(TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())){
			return false;
		}
		if(str.length() > 14){
			return false;
		}
		return true;
	}
	
	/**
	 * 用户名验证，不能为空白，最多14个字符
	 */
	public static boolean isValidUsername(String name){
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())){
			return false;
		}
		if(name.length() > 14){
			return false;
		}
		return true;
	}

	/**
	 * 3到6位数字验证码
	 */
	public static boolean isValidCode(String code) {
		if(TextUtils.isEmpty(code)){
			return false;
		}
		String regex = "^[0-9]{3,6}$";
		return Pattern.matches(regex, code);
	}

	/**
	 * Matches only the shape HH:mm; the digits are not range-checked.
	 */
	public static String TIME_PATTERN = "^[0-9]{2}[:]{1}[0-9]{2}$";
	/**
	 * 格式为 20:00-22:00
	 */
	public static boolean isValidTimeRange(String timeRange){
		if(TextUtils.isEmpty(timeRange)){
			return false;
		}
		if(timeRange.length() != 11){
			return false;
		}
		// Checks characters 0–4 and 6–10; the separator at index 5 is not examined.
		String startTime = timeRange.substring(0, 5);
		if(!matches(TIME_PATTERN, startTime)){
			return false;
		}
		String endTime = timeRange.substring(6);
		return matches(TIME_PATTERN, endTime);
	}

	/**
	 * 长度为19，且第1-5位与第7-11位均为 HH:mm 格式
	 */
	public static boolean isValidTimeRangeFull(String timeRangeFull){
		if(TextUtils.isEmpty(timeRangeFull)){
			return false;
		}
		if(timeRangeFull.length() != 19){
			return false;
		}
		// Only characters 0–4 and 6–10 are checked; index 5 and the last 8 characters may hold
		// anything.
		String startTimeFull = timeRangeFull.substring(0, 5);
		if(!matches(TIME_PATTERN, startTimeFull)){
			return false;
		}
		String endTimeFull = timeRangeFull.substring(6, 11);
		return matches(TIME_PATTERN, endTimeFull);
	}

	public static boolean isSixDigits(String digits){
		// The length test is needed because isDigits also accepts the empty string.
		return digits != null && digits.length() == 6 && isDigits(digits);
	}

	public static boolean isValidMobile(String mobile){
		if(TextUtils.isEmpty(mobile)){
			return false;
		}
		String regEx = "^[1][0-9]{10}$";
		return matches(regEx, mobile);
	}

	public static boolean matches(String regex, String s){
		if(s == null){
			return false;
		}
		return Pattern.matches(regex, s);
	}

	/**
	 * MD5加密
	 */
	public static String md5(String str){
		char hex[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		try  {  
			byte[] bytes = str.getBytes();  
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");  
			messageDigest.update(bytes);
			byte[] md = messageDigest.digest();  
			char chs[]=new char[md.length*2];
			int k=0;
			for (int i=0;i<md.length;i++){
				byte b=md[i];
				// Each digest byte becomes two lowercase hex chars, high nibble first, giving a
				// 32-character result. getBytes uses the platform default charset, and null is
				// returned if hashing fails.
				chs[k++]=hex[b >>> 4 & 0xf];//高4位，无符号右移4位，再与1111（15）与操作
				chs[k++]=hex[b & 0xf];//低4位 直接与1111（15）与操作
			}
			return new String(chs);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按配置为链接追加语言参数
	 * @param link URL
	 * @param preferenceStore 配置存储
	 * @param f_flag 1 或 2，选择对应的多语言开关
	 */
	public static String buildConfigUrl(String link, PreferenceStore preferenceStore, int f_flag){
		boolean lang = false;
		// f_flag 1 or 2 picks which stored switch applies; any other value leaves lang false, so
		// the link is returned unchanged.
		if(f_flag == 1){
			lang = (1 == preferenceStore.getInt("dttl1_lang"));
		} else if(f_flag == 2){
			lang = (1 == preferenceStore.getInt("dttl2_lang"));
		}
		if(lang){
			String langStr = toLangCode(AppSettings.getInstance().getLanguage());
			if(!TextUtils.isEmpty(link)){
				if(link.contains("?")){
					link = link + "&lang=" + langStr;
				} else {
					link = link + "?lang=" + langStr;
				}
			}
		}
		LogHelper.info("链接配置url:" + link);
		return link;
	}
	
	//检查是否有非法字符
	public static boolean hasInvalidChars(String str) {
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);

			if (!isValidXmlChar(c))
				return true;
		}
		return false;
	}

	private static boolean isValidXmlChar(char c) {
		// Surrogate code units 0xD800–0xDFFF fall in none of these ranges, so a string holding any
		// supplementary character, such as an emoji, makes hasInvalidChars return true.
		return c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD)
				|| (c >= 0x10000 && c <= 0x10FFFF);
	}

	/**
	 * Unicode 转 String
	 *
	 * @param hex
	 */
	public static String unicodeToString(String hex) {
		StringBuilder sb = new StringBuilder();
		// 将每一个unicode的漢字存入StringBuilder中
		int next;
		// Expects a run of backslash-u escapes. Each pass skips the two-character marker and
		// parses the hex up to the next marker or the end, so escapes for 0041 and 0042 give AB;
		// once no marker follows, next is -1 and the loop stops.
		for (int i = 0; i > -1; i = next) {
			i += 2;
			next = hex.indexOf("\\u", i);
			sb.append((char) Integer.parseInt(next == -1 ? hex.substring(i, hex.length()) : hex.substring(i, next), 16));
		}
		return sb.toString();
	}

	public static void copyToClipboard(Context context, String text){
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Label", text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * URLEncoder.encode之后，空格变成了+号，+号又变成了%2B，这是不符合需求的。所以应该将空格的+号替换成%20
	 */
	public static String urlEncode(String str){
		try {
			str = URLEncoder.encode(str, "utf-8");
			str = str.replaceAll("\\+", "%20");
			return str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static String toLangCode(String lang){
		if(!TextUtils.isEmpty(lang)){
			// Maps locale strings to short codes, for example zh_CN to zh, in to id, and iw or
			// ar_IL to he; empty values and values matching no rule come back unchanged.
			if(lang.contains("zh")){
				lang = "zh";
			} else if("in".equals(lang)){
				lang = "id";
			} else if("iw".equals(lang) || "ar_IL".equals(lang)){
				lang = "he";
			} else if(lang.contains("ja")){
				lang = "ja";
			} else if(lang.contains("lo")){
				lang = "lo";
			}
		}
		return lang;
	}


	public static String maskPhone(String username){
		if(username != null && username.length() > 7){
			// Takes the text between the first 3 and the last 4 characters, so 13812345678 becomes
			// 138 **** 5678.
			String str = username.substring(3, username.length() - 4);
			return username.replaceAll(str, " **** ");
		}
		return username;
	}

	public static List<String[]> splitToPairs(String str, String splitSign, String equalSign){
		List<String[]> result = new ArrayList<>();
		if(!TextUtils.isEmpty(str)){
			try {
				// splitSign is a regex; each piece splits at the first equalSign only, and a piece
				// without it is added as a one-element array.
				String[] arr = str.split(splitSign);
				for(String z : arr){
					String[] dpair = z.split(equalSign, 2);
					result.add(dpair);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Map<String, String> splitToMap(String str, String splitSign, String equalSign){
		Map<String, String> map = new HashMap<>();
		if(!TextUtils.isEmpty(str)){
			try {
				String[] arr = str.split(splitSign);
				for(String z : arr){
					String[] dpair = z.split(equalSign, 2);
					// A piece without equalSign throws here and the catch swallows it, so the map
					// keeps only the entries parsed before it; a repeated key keeps its last
					// value.
					map.put(dpair[0], dpair[1]);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return map;
	}

	public static String appendUserParams(String url, String uid, String did){
		// A null url yields an empty string; otherwise uid and did are appended as given, after
		// '?' or '&'.
		if(url != null){
			StringBuilder sb = new StringBuilder(url);
			if(url.contains("?")){
				sb.append("&");
			} else {
				sb.append("?");
			}
			sb.append("uid").append("=").append(uid).append("&").append("did").append("=").append(did);
			return sb.toString();
		}
		return "";
	}

	public static String toDid(String regId){
		// A 15-character id keeps characters 1–2, 4–5, 7–9 and 11–13, so A12B34C567D890E gives
		// 1234567890. A 14-character id is first padded with a leading 0, and ids of other lengths
		// pass through unchanged.
		if(regId.length() == 15){
			regId = regId.substring(1, 3) + regId.substring(4, 6) + regId.substring(7, 10) + regId.substring(11, 14);
		} else if(regId.length() == 14){
			regId = "0" + regId;
			regId = regId.substring(1, 3) + regId.substring(4, 6) + regId.substring(7, 10) + regId.substring(11, 14);
		}
		LogHelper.info("通过注册码获取did：" + regId);
		return regId;
	}

	public static String concat(String first, String second){
		return first + second;
	}

	public static String ellipsize(String text){
		// Keeps the first three characters plus ..., so abcdef becomes abc...; texts of three
		// characters or fewer are unchanged.
		return truncateWithSuffix(text, "...", 3);
	}

	public static String truncateWithSuffix(String text, String suffix, int max){
		if(text != null && text.length() > max){
			text = text.substring(0, max) + suffix;
		}
		return text;
	}

	public static String buildRfreeUrl(String accountId, Context context){
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		String adgroup = preferenceStore.getString("ADGROUP");
		// The base URL is stored per language under a key prefixed with ApiClient.getLanguage(),
		// and '?' always starts the appended query.
		String rfreeUrl = preferenceStore.getString(ApiClient.getLanguage() + "RFREEURL");
		rfreeUrl = rfreeUrl + "?campaign=setracker2&adgroup=" + adgroup + "&user_id=" + accountId;
		return rfreeUrl;
	}

	public static List<String> splitToList(String str, String splitSign){
		List<String> list = new ArrayList<>();
		// Advances one character past each separator, as the '=' used by getLastSegment needs.
		// Empty pieces are kept except a trailing one, so a==b gives a, empty, b, and a= gives
		// just a.
		while (str.contains(splitSign)){
			int s = str.indexOf(splitSign);
			if(s > 0){
				list.add(str.substring(0, s));
				str = str.substring(s + 1);
			} else {
				list.add("");
				str = str.substring(s + 1);
			}
		}
		if(!TextUtils.isEmpty(str)){
			list.add(str);
		}
		return list;
	}

	/**
	 * 获取最后一个以=分割的值
	 * @param str height=100
	 */
	public static String getLastSegment(String str){
		if(!TextUtils.isEmpty(str) && str.contains("=")){
			List<String> list = splitToList(str, "=");
			// Returns the piece after the last '=', so height=100 gives 100, while height= gives
			// height because the trailing empty piece is dropped.
			return list.get(list.size() - 1);
		}
		return "";
	}

	public static String getStringSafe(Context context, int res, String param){
		try {
			return context.getString(res, param);
		} catch (Exception e){
			e.printStackTrace();
		}
		// Reached only when formatting with param fails; it falls back to the unformatted
		// resource.
		return context.getString(res);
	}
	public static boolean containsChinese(String str){
		if(TextUtils.isEmpty(str)){
			return false;
		}
		try {
			// Any character that GBK encodes in two bytes makes the byte count exceed the char
			// count, so this flags more than Chinese text; an encoding error returns false.
			return str.length() != str.getBytes("GBK").length;
		} catch (Exception exception){
		}
		return false;
	}

	public static boolean isEmptyOrNullText(String pushText) {
		// The literal text null also counts as empty.
		return TextUtils.isEmpty(pushText) || "null".equals(pushText);
	}

	public static boolean containsCertification(String msg) {
		// The check is case-sensitive: only the all-lowercase and the capitalized spellings match.
		return msg.contains("certification") || msg.contains("Certification");
	}
}
