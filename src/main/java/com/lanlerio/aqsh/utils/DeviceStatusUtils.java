/*
 * Turns the raw feature fields of a Device, mostly integer flags and a few strings, into yes/no
 * answers about what the device supports, and keeps no state of its own. Most checks compare one
 * field with one value. A value of -1 often counts only when a DeviceModelRules test on the model
 * passes, so the same flag can mean different things on different models. Composite checks such as
 * isSupportedDevice, hasHrMode, hasRyCategory and hasVsCategoryOneToFive combine the simple ones,
 * and a few also consult the app language from ApiClient. Only some methods test for a null
 * device, and many others read fields directly and throw NullPointerException on null.
 */
package com.lanlerio.aqsh.utils;

import android.text.TextUtils;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;

public class DeviceStatusUtils {
    /**
     * Gives the same result as the second branch of isSupportedDevice: DCAH must not be 1, the
     * model must pass isNotRestrictedBasic, and DC must be 1, -1 or 2.
     */
    public static boolean isModelSupportedUnlisted(Device device) {
        return !isDcahEnabled(device) && DeviceModelRules.isNotRestrictedBasic(device.model) && hasDcState(device);
    }

    /**
     * DCAH is checked first, so it overrides every DC value. Example: a model outside
     * isNotRestrictedBasic with DC -1 fails the third branch, which accepts only 1 or 2, and
     * returns false, while a basic model with DC -1 returns true.
     */
    public static boolean isSupportedDevice(Device device) {
        if (isDcahEnabled(device)) {
            // Для устройств с DCAH возвращаем false
            return false;
        } else if (DeviceModelRules.isNotRestrictedBasic(device.model) && hasDcState(device)) {
            // Для моделей из этой группы достаточно состояния DC 1, -1 или 2
            return true;
        } else if (!DeviceModelRules.isNotRestrictedBasic(device.model) && (device.DC == 1 || device.DC == 2)) {
            // Для остальных моделей DC должен быть равен 1 или 2
            return true;
        } else {
            // Для всех остальных случаев возвращаем false
            return false;
        }
    }

    public static boolean isSdEnabled(Device device) {
        return device.SD == 1;
    }

    public static boolean isSmEnabled(Device device) {
        return device.SM == 1;
    }

    public static boolean isPpEnabled(Device device) {
        // && binds before ||, so this reads as (PP -1 on an unclassified model) or PP 1. PP 2 does
        // not pass here.
        return device.PP == -1 && DeviceModelRules.isUnclassifiedModel(device.getModel()) || device.PP == 1;
    }

    public static boolean isYdEnabled(Device device) {
        return device.YD == 1;
    }

    public static boolean isYjEnabled(Device device) {
        return device.YJ == 1;
    }

    public static boolean isDmEnabled(Device device) {
        return device.DM == 1;
    }

    public static boolean hasAcState(Device device) {
        return device.AC == 1 || device.AC == -1;
    }

    public static boolean isAcActiveForModel(Device device) {
        // On models where isStandardModel holds, AC -1 counts as active as well as 1; on all other
        // models only AC 1 does.
        return DeviceModelRules.isStandardModel(device.model) && hasAcState(device)
                || !DeviceModelRules.isStandardModel(device.model) && device.AC == 1;
    }

    public static boolean isHtEnabled(Device device) {
        return device.HT == 1;
    }

    public static boolean isHpEnabled(Device device) {
        return device.HP == 1;
    }

    public static boolean isHaEnabled(Device device) {
        return device.HA == 1;
    }

    public static boolean isDd_1_or_2(Device device) {
        return device.DD == 1 || device.DD == 2;
    }
    
    public static boolean hasTsSet(Device device) {
        // Only -1 means unset, so TS 0 counts as set.
        return device.TS != -1;
    }

    public static boolean isLbEnabled(Device device) {
        return device.LB == 1;
    }

    public static boolean isTbSet(Device device) {
        // Any nonzero TB passes, including -1.
        return device.TB != 0;
    }

    public static boolean isTbTwoOrModel(Device device) {
        // TB -1 falls back to the model and passes only when isG72OrLater holds.
        return device.TB == 2 || (device.TB == -1 && DeviceModelRules.isG72OrLater(device.model));
    }

    public static boolean isSiEnabled(Device device) {
        return device.SI == 1;
    }

    public static boolean isWiEnabled(Device device) {
        return device.WI == 1;
    }

    public static boolean isJlEnabled(Device device) {
        return device.JL == 1;
    }

    public static boolean isCsOneOrModel(Device device) {
        // CS -1 counts as mode 1 only on models where isG75Device holds.
        return device.CS == 1 || (device.CS == -1 && DeviceModelRules.isG75Device(device.model));
    }

    public static boolean isCsTwo(Device device) {
        return device.CS == 2;
    }

    public static boolean isCsThree(Device device) {
        return device.CS == 3;
    }

    public static boolean isCsFour(Device device) {
        return device.CS == 4;
    }

    public static boolean hasCsMode(Device device) {
        // True for CS 1 to 4 and for CS -1 on a G75 device; CS 0 or any other value gives false.
        return isCsOneOrModel(device) || isCsThree(device) || isCsTwo(device) || isCsFour(device);
    }

    public static boolean isRrEnabled(Device device) {
        return device.RR == 1;
    }

    public static boolean isXyOneNotTwo(Device device) {
        // True only when XY is 1; XY 2 is reported by isXyTwo instead.
        return !isXyTwo(device) && device.XY == 1;
    }

    public static boolean isXyTwo(Device device) {
        return device.XY == 2;
    }

    public static boolean hasDcState(Device device) {
        // Unlike most checks, -1 passes here on every model, and isSupportedDevice narrows that
        // for models outside isNotRestrictedBasic.
        return device.DC == 1 || device.DC == -1 || device.DC == 2;
    }

    public static boolean isJxEnabled(Device device) {
        return device.JX == 1;
    }

    public static boolean isBoEnabled(Device device) {
        // Returns false for a null device instead of throwing.
        return device != null && device.BO == 1;
    }

    public static boolean isDwEnabled(Device device) {
        return device.DW == 1;
    }

    public static boolean isAtEnabled(Device device) {
        return device.AT == 1;
    }

    public static boolean hasHhSet(Device device) {
        return device.HH != 0;
    }

    public static boolean hasHrMode(Device device) {
        // Any one term is enough: HR 1, HR -1 on a G66 model, any nonzero HH, XY 1 or 2, or BO 1.
        // Example: HR 0 with HH -1 still returns true, because hasHhSet rejects only 0.
        return device.HR == 1 || (device.HR == -1 && DeviceModelRules.isG66(device.model)) ||
                hasHhSet(device) || isXyTwo(device) || isXyOneNotTwo(device) || isBoEnabled(device);
    }

    public static boolean hasAnyMode(Device device) {
        // Uses the same terms as hasAnyExtendedMode plus FL, so a device whose only mode is FL
        // passes here but not there.
        return isFlEnabled(device) || isWxEnabled(device) || isPhEnabled(device) || isQqEnabled(device)
                || isDlEnabled(device) || isHtEnabled(device) || isDwEnabled(device) || isJtEnabled(device) || isWiEnabled(device);
    }

    public static boolean isHrOneForNonXy(Device device) {
        // Applies the same HR rule as hasHrMode without its other terms, and XY 2 vetoes it even
        // when HR is 1.
        return !isXyTwo(device) && (device.HR == 1 || (device.HR == -1 && DeviceModelRules.isG66(device.model)));
    }

    public static boolean isAaEnabled(Device device) {
        return device.AA == 1;
    }

    public static boolean isDentalModeActive(Device device) {
        return device.DA == 1 || device.DA == 2;
    }

    public static boolean isNgEnabledForModel(Device device) {
        // FD 1 or -1 counts only on models for which isSupportedModel holds.
        return DeviceModelRules.isSupportedModel(device.model) && isFdEnabled(device);
    }

    public static boolean isFdEnabled(Device device) {
        return device.FD == 1 || device.FD == -1;
    }

    public static boolean isRyExtraEnabled(Device device) {
        return false;
    }

    public static boolean hasAlternateMode(Device device) {
        return isCmSupported(device) || isSmEnabled(device);
    }

    public static boolean isCmSupported(Device device) {
        // CM -1 counts only when the model string equals "g75" exactly, a narrower test than the
        // isG75Device rule used for CS.
        return device.CM == 1 || (device.CM == -1 && "g75".equals(device.model));
    }

    public static boolean isVsOne(Device device) {
        return device.VS == 1;
    }

    public static boolean isVsTwo(Device device) {
        return device.VS == 2;
    }

    public static boolean isVsThree(Device device) {
        return device.VS == 3;
    }

    public static boolean isVsFive(Device device) {
        return device.VS == 5;
    }

    public static boolean isVsExtraEnabled(Device device) {
        return false;
    }

    public static boolean hasVsCategoryOneToFive(Device device) {
        // VS 4 is left out of the list, and any match is cancelled when the app language is German
        // or Norwegian. Example: VS 5 with language "Deutsch" returns false, and VS 5 with any
        // other language returns true.
        return (isVsOne(device) || isVsTwo(device) || isVsThree(device) || isVsFive(device) || isVsExtraEnabled(device))
                && !isGermanOrNorwegianLocale();
    }

    public static boolean isGermanOrNorwegianLocale() {
        String language = ApiClient.getLanguage();
        // TextUtils.isEmpty covers both null and "", so an unset language never matches; otherwise
        // the language must equal one of these exact strings.
        return !TextUtils.isEmpty(language) && ("Deutsch".equals(language) || "Norwegian".equals(language));
    }

    public static boolean isBpTwo(Device device) {
        return device != null && device.BP == 2;
    }

    public static boolean isRtEnabled(Device device) {
        return device.RT == 1;
    }

    public static boolean isBtOneOrTwo(Device device) {
        return device.BT == 1 || device.BT == 2;
    }

    public static boolean isBtTwo(Device device) {
        return device.BT == 2;
    }

    public static boolean isMoSupported(Device device) {
        // Reads as MO 1, or MO -1 on a model for which isSupportedModel holds.
        return device.MO == 1 || device.MO == -1 && DeviceModelRules.isSupportedModel(device.model);
    }

    public static boolean hasTeState(Device device) {
        // True for TE 1 or TE 2.
        return device.TE == 1 || isTeTwo(device);
    }

    public static boolean isTeTwo(Device device) {
        return device.TE == 2;
    }

    public static boolean isGsEnabled(Device device) {
        return device.GS == 1;
    }

    public static boolean isJgEnabled(Device device) {
        return device.JG == 1;
    }

    public static boolean isUnusedFeature(Device device) {
        return false;
    }

    public static boolean isRaZero(Device device) {
        return device.RA == 0;
    }

    public static boolean isBqOne(Device device) {
        return device.BQ == 1;
    }

    public static boolean isBqTwo(Device device) {
        return device.BQ == 2;
    }

    public static boolean isDlEnabled(Device device) {
        return device.DL == 1;
    }

    public static boolean isAbSupported(Device device) {
        // Reads as (AB -1 on a legacy model) or AB 1.
        return device.AB == -1 && DeviceModelRules.isLegacyDevice(device.getModel()) || device.AB == 1;
    }

    public static boolean isHhOne(Device device) {
        return device.HH == 1;
    }

    public static boolean isHhTwoOrVariant(Device device) {
        // HH 1 passes both this check and isHhThreeOrVariant; HH 2 passes only this one.
        return isHhOne(device) || device.HH == 2;
    }

    public static boolean isHhThreeOrVariant(Device device) {
        return isHhOne(device) || device.HH == 3;
    }

    public static boolean isRpEnabled(Device device) {
        return device != null && device.RP == 1;
    }

    public static boolean isWlOne(Device device) {
        return device.WL == 1;
    }

    public static boolean isWlTwo(Device device) {
        return device.WL == 2;
    }

    public static boolean isWlSupported(Device device) {
        // On models where isStandardModel holds, every WL value except 2 passes.
        if (DeviceModelRules.isStandardModel(device.model) && !isWlTwo(device)) {
            return true;
        }
        // Reached for standard models only when WL is 2, where it returns false, and for all other
        // models, where only WL 0 or 1 pass. Example: WL 3 gives false on a non-standard model and
        // true on a standard one.
        return !DeviceModelRules.isStandardModel(device.model) && (device.WL == 0 || device.WL == 1);
    }

    public static boolean isDcahEnabled(Device device) {
        return device.DCAH == 1;
    }

    public static boolean isUtEnabled(Device device) {
        return device.UT == 1;
    }

    public static boolean isRyTwo(Device device) {
        return device != null && device.RY == 2;
    }

    public static boolean isRyThree(Device device) {
        return device != null && device.RY == 3;
    }

    public static boolean isRyFive(Device device) {
        return device != null && device.RY == 5;
    }

    public static boolean hasRyCategory(Device device) {
        // The null check here guards isRyOneOrTwo, which does not test for null itself. RY 4,
        // handled by isAnyChat, is not among the categories, and isRyExtraEnabled always returns
        // false.
        return device != null && (isRyOneOrTwo(device) || isRyThree(device) || isRyFive(device) || isRyExtraEnabled(device) || isRySix(device));
    }

    public static boolean isRySix(Device device) {
        return device != null && device.RY == 6;
    }

    public static boolean isRyOneOrTwo(Device device) {
        // Reads RY without a null check, so callers must pass a device.
        return device.RY == 1 || device.RY == 2;
    }

    public static boolean isUlahEnabled(Device device) {
        return device.ULAH == 1;
    }

    public static boolean isJtEnabled(Device device) {
        return device.JT == 1;
    }

    public static boolean isWxEnabled(Device device) {
        return device.WX == 1;
    }

    public static boolean isWfEnabled(Device device) {
        return device.WF == 1;
    }

    public static boolean isPhEnabled(Device device) {
        return device.PH == 1;
    }

    public static boolean isQqEnabled(Device device) {
        return device.QQ == 1;
    }

    public static boolean isCasEnabled(Device device) {
        return device.CAS == 1;
    }

    public static boolean isCrEnabled(Device device) {
        return device.CR == 1;
    }

    public static boolean isClEnabled(Device device) {
        return device.CL == 1;
    }

    public static boolean isTbFour(Device device) {
        return device.TB == 4;
    }

    public static boolean isTbFive(Device device) {
        return device.TB == 5;
    }

    public static boolean isTbThree(Device device) {
        return device.TB == 3;
    }

    public static boolean isTbThreeOrFour(Device device) {
        return isTbThree(device) || isTbFour(device);
    }

    public static boolean hasMultipleUnits(Device device) {
        // CN 0 or 1 and a null device both give false.
        return device != null && device.CN > 1;
    }

    public static boolean isPvEnabled(Device device) {
        return device.PV == 1;
    }

    public static boolean isDpEnabled(Device device) {
        return device.DP == 1;
    }

    public static boolean isPvOrDpEnabled(Device device) {
        return isPvEnabled(device) || isDpEnabled(device);
    }

    public static boolean isTmEnabled(Device device) {
        return device != null && device.TM == 1;
    }

    public static boolean isMtEnabledAndLocaleOk(Device device) {
        // MT 1 is ignored under the same German or Norwegian language rule as
        // hasVsCategoryOneToFive.
        return device.MT == 1 && !isGermanOrNorwegianLocale();
    }

    public static boolean isMpEnabled(Device device) {
        return device != null && device.MP == 1;
    }

    public static boolean isAdWithoutJg(Device device) {
        // Needs both AD 1 and JG not 1; a null device returns false before JG is read.
        return device != null && device.AD == 1 && !isJgEnabled(device);
    }

    public static boolean isLocaleModelAllowed(Device device) {
        // Passes only when the model is outside the NT family and AppSettings reports an APN.
        return !DeviceModelRules.isNtFamily(device.model) && AppSettings.getInstance().hasApn();
    }

    public static boolean hasLsValue(Device device) {
        // Null, empty and the literal "0+0" all count as no value.
        return !TextUtils.isEmpty(device.LS) && !"0+0".equals(device.LS);
    }

    public static boolean hasVcValue(Device device) {
        // Null, empty and "0" all count as no VC value.
        return !(TextUtils.isEmpty(device.VC) || "0".equals(device.VC));
    }

    public static boolean hasVcdctSet(Device device) {
        // Only -1 means unset, so VCDCT 0 counts as set.
        return device.VCDCT != -1;
    }

    public static boolean isJzEnabled(Device device) {
        return device.JZ == 1;
    }

    public static boolean isLrForModel(Device device) {
        // LR 1 or -1 counts only on models where isG72OrLater holds.
        return DeviceModelRules.isG72OrLater(device.model) && hasLrState(device);
    }

    public static boolean hasLgValue(Device device) {
        return !TextUtils.isEmpty(device.LG);
    }

    public static boolean hasLrState(Device device) {
        return device.LR == 1 || device.LR == -1;
    }

    public static boolean hasVdState(Device device) {
        return device.VD == 1 || device.VD == 2;
    }

    public static boolean isToEnabled(Device device) {
        return device.TO == 1 || device.TO == -1;
    }

    public static boolean hasCtState(Device device) {
        return device.CT == 1 || device.CT == -1;
    }

    public static boolean isBwEnabled(Device device) {
        return device != null && device.BW == 1;
    }

    public static boolean isDsOne(Device device) {
        return device.DS == 1;
    }

    public static boolean isDsTwo(Device device) {
        return device.DS == 2;
    }

    public static boolean isAydEnabled(Device device) {
        return device.AYD == 1;
    }

    public static boolean hasCheck(Device device) {
        return device.hasCheck == 1;
    }

    public static boolean hasYf(Device device) {
        // Any nonzero YF passes, including negative values.
        return device.YF != 0;
    }

    public static boolean hasAnyExtendedMode(Device device) {
        return isWxEnabled(device) || isPhEnabled(device) || isQqEnabled(device) || isDlEnabled(device)
                || isHtEnabled(device) || isDwEnabled(device) || isJtEnabled(device) || isWiEnabled(device);
    }

    public static boolean hasMeState(Device device) {
        return device.ME == 1 || device.ME == -1;
    }

    public static boolean isFrEnabled(Device device) {
        return device != null && device.FR == 1;
    }

    public static boolean isFaEnabled(Device device) {
        return device.FA == 1;
    }

    public static boolean isFlEnabled(Device device) {
        // FL -1 counts only when isModelNotCertified holds for the model.
        return device.FL == 1
                || (device.FL == -1 && DeviceModelRules.isModelNotCertified(device.model));
    }

    public static boolean hasSoMode(Device device) {
        // SO 1, -1 and 2 all pass, on any model.
        return device.SO == 1 || device.SO == -1 || isSoTwo(device);
    }

    public static boolean isSoTwo(Device device) {
        return device.SO == 2;
    }

    public static boolean isUnusedOption(Device device) {
        return false;
    }

    public static boolean isPbEnabled(Device device) {
        return device.PB == 1;
    }

    public static boolean isXmEnabled(Device device) {
        return device.XM == 1;
    }

    public static boolean isOfEnabled(Device device) {
        return device.OF == 1;
    }

    /**
     * Cloud drive (WP).
     */
    public static boolean supportsFunWp(Device device) {
        return device.WP == 1;
    }

    /**
     * The work mode page is hidden unless the DC checks of isSupportedDevice pass (DCAH 1 always hides it).
     */
    public static boolean hidesWorkMode(Device device) {
        return !isSupportedDevice(device);
    }

    /**
     * AnyChat video (RY 4, the RY value no other call SDK uses); false for a null device.
     */
    public static boolean isAnyChat(Device device) {
        return device != null && device.RY == 4;
    }

    /**
     * Video guard over the local call (VS 4, the value hasVsCategoryOneToFive leaves out).
     */
    public static boolean isP1Unsupported(Device device) {
        return device.VS == 4;
    }

    /**
     * New friends (PP 2).
     */
    public static boolean supportsNewFriends(Device device) {
        return device.PP == Device.PP_FUNCTION_2;
    }

    /**
     * Health: any health mode of hasHrMode, and the g72gra and g72grb models.
     */
    public static boolean supportsHealth(Device device) {
        // Model names are compared with equals, so only these exact lower-case strings match, and
        // a null model simply fails this part.
        return hasHrMode(device) || "g72gra".equals(device.model) || "g72grb".equals(device.model);
    }

    /**
     * Remote camera: a camera (CM or SM) that CAS does not switch off.
     */
    public static boolean supportsRemoteCamera(Device device) {
        // CAS 1 turns this off even when CM or SM would allow a camera.
        return hasAlternateMode(device) && !isCasEnabled(device);
    }

    /**
     * App store (SY; when not sent it follows the model, see DeviceConfigParser).
     */
    public static boolean supportsAppStore(Device device) {
        return device.SY == 1;
    }

    /**
     * Factory reset (HF).
     */
    public static boolean supportsFactoryReset(Device device) {
        return device.HF == 1;
    }

    /**
     * Remote power on (RW).
     */
    public static boolean supportsRemoteOpen(Device device) {
        return device.RW == 1;
    }

    /**
     * Remote shutdown (RD).
     */
    public static boolean supportsRemoteShutdown(Device device) {
        return device.RD == 1;
    }

    /**
     * Summer time (XL).
     */
    public static boolean isSummerSeasonSupported(Device device) {
        return device.XL == 1;
    }
}
