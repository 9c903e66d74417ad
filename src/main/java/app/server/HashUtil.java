/*
 * Hex-encoding digest helpers used for request signing and password encoding. md5 and sha256 turn
 * a string into lowercase hex and return null on any exception. hashLower runs three MD5 rounds
 * and then one SHA256 round, each over the previous round's hex text. sign builds the sorted
 * key/value string that it passes to hashLower.
 */
package app.server;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HashUtil {

    /**
     * A 16-byte digest gives 32 characters. For the negative byte 0xAB, >>> 4 works on the
     * sign-extended int, so & 0xf is needed to keep 0xA; together the two steps give "ab". The
     * input is encoded with the platform default charset.
     */
    public static final String md5(String str) {
        char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' };
        try {
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] buf = new char[j * 2];
            int k = 0;
            // 从第一个字节开始，对 MD5 的每一个字节
            // 转换成 16 进制字符的转换
            for (byte byte0 : md) {
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];// 首先获取高4位的值，然后&
                // 上0xf得到16进制字符
                buf[k++] = hexDigits[byte0 & 0xf];// 直接获取低4位的值，然后得到16进制字符
            }
            return new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 签名算法
     *
     * @param map    参数map（除去密钥对，其余参数都要参与加密计算）
     * @param appkey 密钥key
     */
    public static String sign(@NonNull Map<String, String> map, String appkey) {
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(entry.getKey());
        }
        Collections.sort(list);
        StringBuilder sb = new StringBuilder(appkey);
        for (String key : list) {
            sb.append(key).append(map.get(key));
        }
        sb.append(appkey);
        return hashLower(sb.toString());
    }

    //sha256(md5(请求内容))
    public static String encodePassword(String info) {
        return sha256(md5(info));
    }

    /**
     * 签名加密算法
     *
     * @param sourceSign 未加密sign
     * @return 签名
     */
    public static String hashLower(String sourceSign) {
        // Each round hashes the 32-character hex text of the previous round, not its raw bytes.
        return sha256(md5(md5(md5((sourceSign))))).toLowerCase();
    }


    public static String sha256(String strText) {
        // Null or empty input returns null before any digest is made; other input is hashed as
        // UTF-8 bytes.
        if (strText == null || strText.length() == 0) {
            return null;
        }
        char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' };
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA256");
            mdTemp.update(strText.getBytes("UTF-8"));

            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
