/*
 * Builds relative request paths of the form test?dev_id=<did>&com=<code>&paramN=<value> for device
 * commands, one static method per command, with no shared state. Values are joined in the order
 * the method lists them. Only some builders pass values through StringHelper.urlEncode, URLEncoder
 * or StringHelper.toHex4; the others, and did in every builder, are appended as given. Several
 * builders strip ':' from time-like values before joining them. Two builders also write the
 * finished path to the debug log before returning it.
 */
package app.command;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.util.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 拼装设备指令的请求路径
 */

public class CommandUrls {

    public static String buildCommandD95(String did, int param1) {
        // %2$s prints the int through its plain string form, so the default locale does not change
        // the digits; for example did A1 and 3 give test?dev_id=A1&com=D95&param1=3.
        return String.format(Locale.getDefault(), "test?dev_id=%1$s&com=D95&param1=%2$s", did, param1);
    }

    public static String buildCommandD73(String did, int param1) {
        return String.format(Locale.getDefault(), "test?dev_id=%1$s&com=D73&param1=%2$s", did, param1);
    }

    public static String buildCommandD18(String did, String param) {
        // Only param1 is encoded; did is joined as given.
        return "test?dev_id=" + did + "&com=D18&param1=" + StringHelper.urlEncode(param);
    }

    public static String buildCommandD22(String did, String param1) {
        // param1 is replaced by the result of StringHelper.toHex4 before joining; buildCommandD30
        // uses the same conversion.
        return "test?dev_id=" + did + "&com=D22&param1=" + StringHelper.toHex4(param1);
    }

    public static String buildCommandD33(String did, String param1) {
        // param2 is always the same fixed literal, so only did and param1 vary between calls.
        return "test?dev_id=" + did + "&com=D33&param1=" + param1 + "&param2=aaagg11146";
    }

    /**
     * userName 和 identity 都为空时只发送前三个参数
     */
    public static String buildCommandD7(String did, String ssid, String wstype, String pwd, String userName, String identity) {
        // The short form is chosen only when both userName and identity are null or empty; if
        // either has text, param4 and param5 are both sent, and the empty one is passed through
        // urlEncode as well.
        return TextUtils.isEmpty(userName) && TextUtils.isEmpty(identity) ?
                "test?dev_id=" + did + "&com=D7&param1=" + StringHelper.urlEncode(ssid) + "&param2=" + StringHelper.urlEncode(wstype) + "&param3=" + StringHelper.urlEncode(pwd)
                :
                "test?dev_id=" + did + "&com=D7&param1=" + StringHelper.urlEncode(ssid) + "&param2=" + StringHelper.urlEncode(wstype) + "&param3=" + StringHelper.urlEncode(pwd) +
                        "&param4=" + StringHelper.urlEncode(userName) + "&param5=" + StringHelper.urlEncode(identity);
    }


    public static String buildCommandD19(String did, int param) {
        return "test?dev_id=" + did + "&com=D19&param1=" + param;
    }

    public static String buildCommandD16(String did, String param1, String param2, String param3,
                                         String param4, String param5, String param6) {
        // Colons are removed and the six values are joined in pairs: param1 is p1+p2, param2 is
        // p3+p4, param3 is p5+p6, so 08:00 and 12:00 give param1=08001200; a null argument throws
        // NullPointerException.
        return "test?dev_id=" + did + "&com=D16&param1="
                + param1.replaceAll(":", "") + param2.replaceAll(":", "")
                + "&param2=" + param3.replaceAll(":", "") + param4.replaceAll(":", "")
                + "&param3=" + param5.replaceAll(":", "") + param6
                .replaceAll(":", "");
    }

    public static String buildCommandD227(String did, int param) {
        return "test?dev_id=" + did + "&com=D227&param1=" + param;
    }

    public static String buildCommandD20(String did, String param1, String param2, String param3) {
        // All three values are appended unencoded, so any '&' or '=' in them would split the
        // query.
        return "test?dev_id=" + did + "&com=D20&param1=" + param1 + "&param2=" + param2 + "&param3=" + param3;
    }

    public static String buildCommandD30(String did, String param1) {
        return "test?dev_id=" + did + "&com=D30&param1=" + StringHelper.toHex4(param1);
    }

    public static String buildCommandD15(String did, String param1, String param2) {
        // The last two replaceAll calls run on the whole path, so a '-' or ':' in did is removed
        // as well; for example param1 10:30 and param2 11:45 give param1=10301145.
        return ("test?dev_id=" + did + "&com=D15&param1="
                + param1.replaceAll(":", "") + param2.replaceAll(":", ""))
                .replaceAll(":", "").replaceAll("-", "");

    }

    public static String buildCommandD190(String did, String param) {
        return "test?dev_id=" + did + "&com=D190&param1=" + StringHelper.urlEncode(param);
    }

    public static String buildCommandD196(String did, String param1, String param2, String param3) {
        return "test?dev_id=" + did + "&com=D196&param1=" + param1 + "&param2=" + param2 + "&param3=" + param3;
    }

    public static String buildCommandD197(String did) {
        return "test?dev_id=" + did + "&com=D197";
    }

    public static String buildCommandD127(String did) {
        // com comes before dev_id here, while buildFormattedCommandD127 builds the same command
        // with dev_id first.
        return "test?com=D127&dev_id=" + did;
    }

    public static String buildCommandD1(String dev_id, int param, String devModel) {
        // Adds dev_model after param1; devModel is appended unencoded.
        return "test?dev_id=" + dev_id + "&com=D1&param1=" + param + "&dev_model=" + devModel;
    }

    public static String buildParam1(Integer funcId) {
        // Returns only a param1= fragment with no path and no leading '&'; a null funcId gives
        // param1=null.
        return "param1=" + funcId;
    }

    /**
     * 正数的 param2 前面加上编码后的 "+" 号
     */
    public static String buildCommandD35(String did, byte param1, float param2) {
        // The float goes through String.valueOf and StringHelper.trimTrailingZeros; the %1$s
        // format leaves that text unchanged, so 36.5f yields the text 36.5 before encoding.
        String param1Str = String.format(Locale.getDefault(), "%1$s", StringHelper.trimTrailingZeros(String.valueOf(param2)));
        // Zero and negative values get no prefix; a negative value already carries its '-' inside
        // strE.
        String strF = param2 > 0 ? StringHelper.urlEncode("+") : "";
        String strE = StringHelper.urlEncode(param1Str);
        // Locale.US keeps %2$d in ASCII digits whatever the device locale; a byte param1 of -5
        // prints as -5.
        return String.format(Locale.US, "test?dev_id=%1$s&com=D35&param1=%2$d&param2=%3$s%4$s", did, param1, strF, strE);
    }

    public static String buildCommandD154(String did, byte param1) {
        return String.format(Locale.US, "test?dev_id=%1$s&com=D154&param1=%2$d", did, param1);
    }

    /**
     * 正数的 param1 前面加上编码后的 "+" 号
     */
    public static String buildCommandD155(String did, float param1) {
        // Same conversion as buildCommandD35, here for the only parameter; every argument of the
        // final format is a string, so the default locale does not change them.
        String strC = String.format(Locale.getDefault(), "%1$s", StringHelper.trimTrailingZeros(String.valueOf(param1)));
        String strF = param1 > 0 ? StringHelper.urlEncode("+") : "";
        String strE = StringHelper.urlEncode(strC);
        return String.format(Locale.getDefault(), "test?dev_id=%1$s&com=D155&param1=%2$s%3$s", did, strF, strE);
    }

    public static String buildCommandD5(String did, String param) {
        try {
            // URLEncoder turns a space into '+' and a '+' into %2B; if the charset lookup fails
            // the method returns null instead of a path.
            return "test?dev_id=" + did + "&com=D5&param1=" + URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * isWithSpace 为 true 时追加 effect，effect 为 3 时再追加 startTime
     */
    public static String buildCommandD21(String did, String fencePosID, String param2, boolean isWithSpace, int effect, String startTime) {
        // The key is param plus fencePosID. For fencePosID 3, param2 08:30, isWithSpace true,
        // effect 3 and startTime 0900, this gives param3=0830230900; with isWithSpace false the
        // same input gives param3=08301.
        return "test?dev_id=" + did + "&com=D21&" +
                "param" + fencePosID + "=" +
                param2.replace(":", "") + (isWithSpace ? 2 : 1) + (isWithSpace ? effect : "") +
                (isWithSpace && effect == 3 ? startTime : "");
    }

    /**
     * @param did
     * @param command   例如：D131 返回 test?com=D131&dev_id=did
     * @return
     */
    public static String buildLoggedCommand(String did, String command) {
        // com comes before dev_id, and the path is written to the debug log before it is returned.
        String sendCmd = "test?com=" + command + "&dev_id=" + did;
        LogHelper.debug("Haoran 查询设备应用使用时长 发送指令 sendCmd = " + sendCmd);
        return sendCmd;
    }

    public static String buildCommandD239(String did, String param1, String param2, String param3, String param4) {
        return "test?dev_id=" + did + "&com=D239&param1=" + param1 + "&param2=" + param2 + "&param3=" + param3 + "&param4=" + param4;
    }

    /**
     * isHaveEffect 为 true 时追加 effect，effect 为 3 时再追加 startTime
     */
    public static String buildCommandD87(String did, String FencePosID, String testValue, boolean isHaveEffect, int effect, String startTime) {
        // Same layout as buildCommandD21, built with a StringBuilder: for testValue 12:00 and
        // isHaveEffect false the value is 12001; when isHaveEffect is true but effect is not 3,
        // only effect is added after the 2.
        return new StringBuilder()
                .append("test?dev_id=").append(did).append("&com=D87&" + "param")
                .append(FencePosID).append("=")
                .append(testValue.replace(":", ""))
                .append(isHaveEffect ? 2 : 1).append(isHaveEffect ?
                        effect : "").append(isHaveEffect && effect == 3 ?
                        startTime : "")
                .toString();
    }

    public static String buildCommandD160(String did) {
        return "test?dev_id=" + did + "&com=D160";
    }

    public static String buildCommandD43(String did) {
        return "test?dev_id=" + did + "&com=D43";
    }


    public static String buildCommandD3(String did, String devModel) {
        // devModel becomes part of the format pattern itself, so any '%' in it is read by
        // String.format as a conversion.
        return String.format(Locale.getDefault(),"test?dev_id=%1$s&com=D3&dev_model=" + devModel, did);
    }

    public static String buildCommandD12(String did, String devModel) {
        return "test?dev_id=" + did + "&com=D12&dev_model=" + devModel;
    }

    public static String buildCommandD23(String did, int param) {
        return "test?dev_id=" + did + "&com=D23&param1=" + param;
    }

    public static String buildCommandD10(String did, int param) {
        return "test?dev_id=" + did + "&com=D10&param1=" + param;
    }

    public static String buildCommandD151(Device tbdevices, OnOffInfo daily) {
        // Reads did from the Device and six OnOffInfo fields in the fixed order hour, mint,
        // status, num, type, week, each appended as its string form.
        return "test?com=D151&dev_id=" + tbdevices.did + "&param1=" + daily.hour + "&param2=" + daily.mint + "&param3=" + daily.status + "&param4=" + daily.num + "&param5=" + daily.type + "&param6=" + daily.week;
    }


    public static String buildCommandD147(String did) {
        return "test?dev_id=" + did + "&com=D147";
    }

    public static String buildCommandD57(String did, int param) {
        return "test?dev_id=" + did + "&com=D57&param1=" + param;
    }

    public static String buildCommandD163(String did, String p1, String p2, String p3) {
        // com is placed after the three parameters rather than directly after dev_id.
        return "test?dev_id=" + did + "&param1=" + p1 + "&param2=" + p2 + "&param3=" + p3 + "&com=D163";
    }


    public static String buildToggleCommand(String did, boolean isOn) {
        StringBuilder builderCmd = new StringBuilder();
        builderCmd.append("test?dev_id=").append(did);
        // true selects D134 and false selects D75; neither form carries parameters.
        if (isOn) {
            builderCmd.append("&com=D134");
        } else {
            builderCmd.append("&com=D75");
        }
        return builderCmd.toString();
    }

    public static String buildCommandD2(String dev_id, String dev_model) {
        return "test?dev_id=" + dev_id + "&com=D2&dev_model=" + dev_model;
    }

    public static String buildCommandD58(String dev_id, String dev_model) {
        return "test?dev_id=" + dev_id + "&com=D58&dev_model=" + dev_model;
    }

    public static String buildCommandD17(String dev_id, String dev_model) {
        return "test?dev_id=" + dev_id + "&com=D17&dev_model=" + dev_model;
    }


    /**
     * @param did
     * @param command   例如：D131 返回 test?com=D131&dev_id=did
     * @return
     */
    public static String buildLoggedCommandAlt(String did, String command) {
        // Builds the same com-first path as buildLoggedCommand and only writes a different debug
        // message.
        String sendCmd = "test?com=" + command + "&dev_id=" + did;
        LogHelper.debug("Haoran 获取远程测量体温指令 发送指令 sendCmd = " + sendCmd);
        return sendCmd;
    }

    public static String buildCommandD28(String did, int param) {
        return "test?dev_id=" + did + "&com=D28&param1=" + param;
    }

    public static String buildCommandD129(String did) {
        return String.format(Locale.getDefault(),"test?dev_id=%1$s&com=D129",did);
    }

    public static String buildFormattedCommandD127(String did) {
        return String.format(Locale.getDefault(),"test?dev_id=%1$s&com=D127",did);
    }

    /**
     * Volume of the watch, level 1 (silent) to 4 (high). The code names no D number for it, so the
     * command carries the watch's own code for the function, VC.
     */
    public static String buildVolumeCommand(String did, int level) {
        // level is appended as given, with no range check.
        return "test?dev_id=" + did + "&com=VC&param1=" + level;
    }

}
