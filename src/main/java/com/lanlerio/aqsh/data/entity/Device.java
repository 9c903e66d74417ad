/*
 * Persists one device per did in t_device. The unique did column with REPLACE lets a later save
 * for the same did overwrite the earlier row. Besides the identity fields (model, imei, nickname,
 * didId, userId), it carries many short-named int columns. Most of these start at UNDEFINE (-1),
 * others at 0, so an unset value can be told apart from UN_FUNCTION (0). clone returns a
 * field-by-field copy that still points at the same database row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "t_device")
public class Device extends Model implements Serializable, Cloneable {

    public static final int FUNCTION_2 = 2;
    public static final int FUNCTION_3 = 3;
    public static final int FUNCTION_4 = 4;
    public static final byte FUNCTION_5 = 5;

    public static final int FUNCTION = 1;

    public static final int FUNCTION2 = 2;
    public static final int FUNCTION3 = 3;

    public static final byte TYPE_CHILD_WATCH = 1;
    public static final byte TYPE_PET = 2;
    public static final byte TYPE_CAR = 3;
    public static final byte TYPE_PACKAGE = 4;
    public static final byte TYPE_CHILD_CARD = 5;

    public static final int CM_FUNCTION = 1;
    public static final int CM_UN_FUNCTION = 0;

    /**
     * On conflict, SQLite deletes the old row with this did and inserts the new one, so the old
     * row id is not kept and each did appears at most once.
     */
    @Column(name = "did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String did;

    @Column(name = "model")
    public String model;

    @Column(name = "imei")
    public String imei;

    @Column(name = "nickname")
    public String nickname;

    @Column(name = "did_id")
    public String didId;

    @Column(name = "user_id")
    public long userId;

    /**
     * Starting value -1 for most int columns below; a check such as value > 0 treats it as off,
     * while value != UN_FUNCTION treats it as set.
     */
    public static final int UNDEFINE = -1;

    public static final int UN_FUNCTION = 0;
    @Column(name = "SY")
    public int SY = 0;

    @Column(name = "HR")
    public int HR = 0;
    public static final int TB_FUNCTION_1 = 1;
    public static final int TB_FUNCTION_2 = 2;
    public static final int TB_FUNCTION_3 = 3;
    public static final int TB_FUNCTION_4 = 4;

    /**
     * Starts at UNDEFINE rather than 0; the TB_FUNCTION_ constants above and the PP_FUNCTION_
     * constants below sit beside TB and PP.
     */
    @Column(name = "TB")
    public int TB = UNDEFINE;
    @Column(name = "AB")
    public int AB = 0;
    @Column(name = "CS")
    public int CS = 0;
    public static final int PP_FUNCTION_1 = 1;
    public static final int PP_FUNCTION_2 = 2;
    @Column(name = "PP")
    public int PP = UNDEFINE;
    @Column(name = "HH")
    public int HH = 0;
    public static final int VD_FUNCTION = 1;
    @Column(name = "MO")
    public int MO = UNDEFINE;
    @Column(name = "FL")
    public int FL = UNDEFINE;
    @Column(name = "SD")
    public int SD = 0;
    @Column(name = "XY")
    public int XY = UNDEFINE;
    @Column(name = "YF")
    public int YF = UNDEFINE;
    @Column(name = "MT")
    public int MT = UNDEFINE;

    @Column(name = "WF")
    public int WF = UNDEFINE;
    @Column(name = "WX")
    public int WX = UNDEFINE;
    @Column(name = "PH")
    public int PH = UNDEFINE;
    @Column(name = "RW")
    public int RW = UNDEFINE;
    @Column(name = "HF")
    public int HF = UNDEFINE;
    @Column(name = "JX")
    public int JX = UNDEFINE;
    @Column(name = "WL")
    public int WL = UNDEFINE;
    @Column(name = "PB")
    public int PB = UNDEFINE;
    /**
     * RS is a String that starts empty, unlike LS, YJ_TIME, VC and LG, which start null.
     */
    @Column(name = "RS")
    public String RS = "";
    @Column(name = "XD")
    public int XD = UNDEFINE;
    @Column(name = "XL")
    public int XL = UNDEFINE;
    @Column(name = "SM")
    public int SM = UNDEFINE;
    @Column(name = "BQ")
    public int BQ = UNDEFINE;
    @Column(name = "QQ")
    public int QQ = UNDEFINE;
    @Column(name = "DL")
    public int DL = UNDEFINE;
    @Column(name = "HP")
    public int HP = UNDEFINE;
    @Column(name = "HT")
    public int HT = UNDEFINE;
    @Column(name = "DW")
    public int DW = UNDEFINE;
    @Column(name = "OF")
    public int OF = UNDEFINE;
    @Column(name = "CL")
    public int CL = UNDEFINE;
    @Column(name = "FA")
    public int FA = UNDEFINE;
    @Column(name = "FD")
    public int FD = UNDEFINE;
    @Column(name = "CT")
    public int CT = UNDEFINE;
    @Column(name = "LS")
    public String LS;

    @Column(name = "SO")
    public int SO = UNDEFINE;
    @Column(name = "ME")
    public int ME = UNDEFINE;
    @Column(name = "LR")
    public int LR = UNDEFINE;
    /**
     * The field is TO but the column is _TO, so raw queries and where clauses must use _TO.
     */
    @Column(name = "_TO")
    public int TO = UNDEFINE;
    @Column(name = "RR")
    public int RR = UNDEFINE;
    @Column(name = "AC")
    public int AC = UNDEFINE;
    @Column(name = "DC")
    public int DC= UNDEFINE;
    @Column(name = "JT")
    public int JT= UNDEFINE;
    @Column(name = "RD")
    public int RD= UNDEFINE;
    /**
     * Has no initializer, so CAS starts at 0, not UNDEFINE; DCAH, NSEC and most int columns from
     * MP onward also start at 0.
     */
    @Column(name = "CAS")
    public int CAS;
    @Column(name = "XM")
    public int XM= UNDEFINE;
    @Column(name = "YJ")
    public int YJ= UNDEFINE;
    @Column(name = "YJ_TIME")
    public String YJ_TIME;
    @Column(name = "RY")
    public int RY= UNDEFINE;
    @Column(name = "PV")
    public int PV= UNDEFINE;
    @Column(name = "ST")
    public int ST= UNDEFINE;
    @Column(name = "BO")
    public int BO= UNDEFINE;
    @Column(name = "VCDCT")
    public int VCDCT= UNDEFINE;

    @Column(name = "DCAH")
    public int DCAH;
    /**
     * RA is the only column that starts at FUNCTION (1), rather than at 0 or UNDEFINE.
     */
    @Column(name = "RA")
    public int RA = FUNCTION;

    @Column(name = "TS")
    public int TS = UNDEFINE;

    @Column(name = "VC")
    public String VC;

    @Column(name = "DP")
    public int DP = 0;
    @Column(name = "LG")
    public String LG;

    @Column(name = "NSEC")
    public int NSEC;

    @Column(name = "DM")
    public int DM = 0;
    @Column(name = "DA")
    public int DA = 0;
    @Column(name = "MP")
    public int MP;
    @Column(name = "VS")
    public int VS = 0;
    @Column(name = "JZ")
    public int JZ = 0;
    @Column(name = "DD")
    public int DD;
    @Column(name = "RT")
    public int RT;
    @Column(name = "WP")
    public int WP;
    @Column(name = "UT")
    public int UT;
    @Column(name = "BW")
    public int BW;
    @Column(name = "GS")
    public int GS;
    @Column(name = "FR")
    public int FR;
    @Column(name = "CN")
    public int CN;
    @Column(name = "VD")
    public int VD = 0;
    @Column(name = "AD")
    public int AD = 0;

    @Column(name = "AYD")
    public int AYD = 0;
    @Column(name = "YD")
    public int YD = 0;
    @Column(name = "hasYD")
    public int hasYD;

    @Column(name = "hasCheck")
    public int hasCheck;



    @Column(name = "HA")
    public int HA;

    @Column(name = "EM")
    public int EM;
    @Column(name = "JG")
    public int JG = 0;
    @Column(name = "JL")
    public int JL;
    @Column(name = "TM")
    public int TM;

    @Column(name = "role")
    public String role;

    @Column(name = "AA")
    public int AA;
    /**
     * The field is AT but the column is AT_, so queries must name AT_.
     */
    @Column(name = "AT_")
    public int AT;
    @Column(name = "BP")
    public int BP;
    @Column(name = "BT")
    public int BT;
    @Column(name = "CM")
    public int CM;
    @Column(name = "CR")
    public int CR;
    @Column(name = "DS")
    public int DS;
    @Column(name = "LB")
    public int LB;
    @Column(name = "RP")
    public int RP;
    @Column(name = "SI")
    public int SI;
    @Column(name = "TE")
    public int TE;
    @Column(name = "ULAH")
    public int ULAH;
    @Column(name = "WI")
    public int WI;


    public Device() {
    }


    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException  e) {
            // Device implements Cloneable, so this branch does not run in practice; wrapping the
            // checked exception lets clone declare no throws clause.
            throw new RuntimeException("不能被克隆");
        }
    }

    public String getDid() {
        return did;
    }

    public String getDidId() {
        return didId;
    }

    public String getModel() {
        return model;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Changing did on a loaded device and saving it updates that row; if another row already holds
     * the new did, the REPLACE constraint deletes that other row.
     */
    public void setDid(String did) {
        this.did = did;
    }

    public void setDidId(String didId) {
        this.didId = didId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
