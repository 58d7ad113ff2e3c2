/*
 * A serializable data holder for one push message. The receiver fills it field by field from
 * notification extras and inserts it through the message DAO. The all-args constructor takes every
 * field, in an order that differs from the declaration order, while the no-arg constructor leaves
 * all fields at Java defaults. Fields are package-private and have plain getters and setters, and
 * the three booleans have both is- and get- accessors.
 */
package com.jaldalio.lite.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances compatible when fields are added or
     * removed. Changing it makes data serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -2246461659599569697L;
    /**
     * The receiver fills id from the extras' "id" key with optLong, so it is 0 when that key is
     * missing. It is separate from k_id.
     */
    long id;
    /**
     * k_id is a boxed Long and can be null. The receiver never sets it, so the beans it builds
     * hold null here.
     */
    Long k_id;
    String gmtCreateShowShortRaw;
    /**
     * canShare and pushSucess are copied with optBoolean, so a missing or non-boolean key stores
     * false.
     */
    boolean canShare;
    /**
     * The receiver sets this from the device clock through DateUtil.formatPushShowTime, not from
     * the payload.
     */
    String gmtCreateShowMan;
    String gmtCreateDateShow;
    String content;
    String gmtCreateShowShort;
    String gmtCreateShow;
    String gmtCreateShowSecond;
    String sharingLeadMsg;
    String gmtCreateShowRaw;
    String actionParam;
    String gmtModifyShowShortRaw;
    /**
     * The two TARGET_PROFIX fields, PUSH_ERROR_CODE, target, pushStatus and willBeSaved are never
     * set by the receiver. For received messages they keep Java defaults: null, 0 or false.
     */
    String TARGET_PROFIX_JALDALIO;
    String TARGET_PROFIX_TUBUTIK;
    int PUSH_ERROR_CODE;
    String title;
    /**
     * The receiver builds beans only for msgType 7, so beans from that path always hold 7 here.
     */
    int msgType;
    String target;
    boolean pushSucess;
    /**
     * isRead, isDelete and msgContentType are ints copied with optInt, so a missing key stores 0.
     */
    int isRead;
    int msgContentType;
    int pushStatus;
    int actionType;
    String gmtCreate;
    String gmtModify;
    int isDelete;
    boolean willBeSaved;
    /**
     * Epoch milliseconds at receipt, taken from System.currentTimeMillis() in the receiver.
     */
    long time;
    /**
     * Copied from the extras' "day" key with optInt, so it defaults to 0.
     */
    int day;

    /**
     * The parameter order differs from the field order: id comes after isDelete, and the follow
     * fields and msgImage come last. Callers must match this exact order, because many
     * neighbouring parameters share a type and a swap still compiles. Each argument is stored
     * unchanged.
     */
    public MessageBean(Long k_id, String gmtCreateShowShortRaw, boolean canShare, String gmtCreateShowMan, String gmtCreateDateShow, String content, String gmtCreateShowShort,
                       String gmtCreateShow, String gmtCreateShowSecond, String sharingLeadMsg, String gmtCreateShowRaw, String actionParam, String gmtModifyShowShortRaw,
                       String TARGET_PROFIX_JALDALIO, String TARGET_PROFIX_TUBUTIK, int PUSH_ERROR_CODE, String title, int msgType, String target, boolean pushSucess,
                       int isRead, int msgContentType, int pushStatus, int actionType, String gmtCreate, String gmtModify, int isDelete, long id, boolean willBeSaved, long time
            , int day
            , String followAccountHeadPhoto
            , String followAccountNick
            , String followAccountGradeIcon
            , String followStoreHeadPhoto
            , String followStoreName
            , String followStoreGradeIcon
            , long followStoreId
            , String msgImage) {
        this.k_id = k_id;
        this.gmtCreateShowShortRaw = gmtCreateShowShortRaw;
        this.canShare = canShare;
        this.gmtCreateShowMan = gmtCreateShowMan;
        this.gmtCreateDateShow = gmtCreateDateShow;
        this.content = content;
        this.gmtCreateShowShort = gmtCreateShowShort;
        this.gmtCreateShow = gmtCreateShow;
        this.gmtCreateShowSecond = gmtCreateShowSecond;
        this.sharingLeadMsg = sharingLeadMsg;
        this.gmtCreateShowRaw = gmtCreateShowRaw;
        this.actionParam = actionParam;
        this.gmtModifyShowShortRaw = gmtModifyShowShortRaw;
        this.TARGET_PROFIX_JALDALIO = TARGET_PROFIX_JALDALIO;
        this.TARGET_PROFIX_TUBUTIK = TARGET_PROFIX_TUBUTIK;
        this.PUSH_ERROR_CODE = PUSH_ERROR_CODE;
        this.title = title;
        this.msgType = msgType;
        this.target = target;
        this.pushSucess = pushSucess;
        this.isRead = isRead;
        this.msgContentType = msgContentType;
        this.pushStatus = pushStatus;
        this.actionType = actionType;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
        this.isDelete = isDelete;
        this.id = id;
        this.willBeSaved = willBeSaved;
        this.time = time;
        this.day = day;
        this.followAccountHeadPhoto = followAccountHeadPhoto;
        this.followAccountNick = followAccountNick;
        this.followAccountGradeIcon = followAccountGradeIcon;
        this.followStoreHeadPhoto = followStoreHeadPhoto;
        this.followStoreName = followStoreName;
        this.followStoreGradeIcon = followStoreGradeIcon;
        this.followStoreId = followStoreId;
        this.msgImage = msgImage;
    }
    /**
     * The receiver uses this constructor and then fills fields through setters. Any field it does
     * not set keeps its Java default.
     */
    public MessageBean() {
    }
    public String getGmtCreateShowShortRaw() {
        return gmtCreateShowShortRaw;
    }

    public void setGmtCreateShowShortRaw(String gmtCreateShowShortRaw) {
        this.gmtCreateShowShortRaw = gmtCreateShowShortRaw;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public String getGmtCreateShowMan() {
        return gmtCreateShowMan;
    }

    public void setGmtCreateShowMan(String gmtCreateShowMan) {
        this.gmtCreateShowMan = gmtCreateShowMan;
    }

    public String getGmtCreateDateShow() {
        return gmtCreateDateShow;
    }

    public void setGmtCreateDateShow(String gmtCreateDateShow) {
        this.gmtCreateDateShow = gmtCreateDateShow;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGmtCreateShowShort() {
        return gmtCreateShowShort;
    }

    public void setGmtCreateShowShort(String gmtCreateShowShort) {
        this.gmtCreateShowShort = gmtCreateShowShort;
    }

    public String getGmtCreateShow() {
        return gmtCreateShow;
    }

    public void setGmtCreateShow(String gmtCreateShow) {
        this.gmtCreateShow = gmtCreateShow;
    }

    public String getGmtCreateShowSecond() {
        return gmtCreateShowSecond;
    }

    public void setGmtCreateShowSecond(String gmtCreateShowSecond) {
        this.gmtCreateShowSecond = gmtCreateShowSecond;
    }

    public String getSharingLeadMsg() {
        return sharingLeadMsg;
    }

    public void setSharingLeadMsg(String sharingLeadMsg) {
        this.sharingLeadMsg = sharingLeadMsg;
    }

    public String getGmtCreateShowRaw() {
        return gmtCreateShowRaw;
    }

    public void setGmtCreateShowRaw(String gmtCreateShowRaw) {
        this.gmtCreateShowRaw = gmtCreateShowRaw;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public String getGmtModifyShowShortRaw() {
        return gmtModifyShowShortRaw;
    }

    public void setGmtModifyShowShortRaw(String gmtModifyShowShortRaw) {
        this.gmtModifyShowShortRaw = gmtModifyShowShortRaw;
    }

    public String getTARGET_PROFIX_JALDALIO() {
        return TARGET_PROFIX_JALDALIO;
    }

    public void setTARGET_PROFIX_JALDALIO(String TARGET_PROFIX_JALDALIO) {
        this.TARGET_PROFIX_JALDALIO = TARGET_PROFIX_JALDALIO;
    }

    public String getTARGET_PROFIX_TUBUTIK() {
        return TARGET_PROFIX_TUBUTIK;
    }

    public void setTARGET_PROFIX_TUBUTIK(String TARGET_PROFIX_TUBUTIK) {
        this.TARGET_PROFIX_TUBUTIK = TARGET_PROFIX_TUBUTIK;
    }

    public int getPUSH_ERROR_CODE() {
        return PUSH_ERROR_CODE;
    }

    public void setPUSH_ERROR_CODE(int PUSH_ERROR_CODE) {
        this.PUSH_ERROR_CODE = PUSH_ERROR_CODE;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isPushSucess() {
        return pushSucess;
    }

    public void setPushSucess(boolean pushSucess) {
        this.pushSucess = pushSucess;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getMsgContentType() {
        return msgContentType;
    }

    public void setMsgContentType(int msgContentType) {
        this.msgContentType = msgContentType;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(String gmtModify) {
        this.gmtModify = gmtModify;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public boolean isWillBeSaved() {
        return willBeSaved;
    }

    public void setWillBeSaved(boolean willBeSaved) {
        this.willBeSaved = willBeSaved;
    }

    public Long getK_id() {
        return k_id;
    }

    public void setK_id(Long k_id) {
        this.k_id = k_id;
    }

    /**
     * These get-style boolean accessors return the same fields as isCanShare, isPushSucess and
     * isWillBeSaved.
     */
    public boolean getCanShare() {
        return this.canShare;
    }

    public boolean getPushSucess() {
        return this.pushSucess;
    }

    public boolean getWillBeSaved() {
        return this.willBeSaved;
    }
    public String getFollowAccountHeadPhoto() {
        return followAccountHeadPhoto;
    }
    public void setFollowAccountHeadPhoto(String followAccountHeadPhoto) {
        this.followAccountHeadPhoto = followAccountHeadPhoto;
    }
    public String getFollowAccountNick() {
        return followAccountNick;
    }
    public void setFollowAccountNick(String followAccountNick) {
        this.followAccountNick = followAccountNick;
    }
    public String getFollowAccountGradeIcon() {
        return followAccountGradeIcon;
    }
    public void setFollowAccountGradeIcon(String followAccountGradeIcon) {
        this.followAccountGradeIcon = followAccountGradeIcon;
    }
    public String getFollowStoreHeadPhoto() {
        return followStoreHeadPhoto;
    }
    public void setFollowStoreHeadPhoto(String followStoreHeadPhoto) {
        this.followStoreHeadPhoto = followStoreHeadPhoto;
    }
    public String getFollowStoreName() {
        return followStoreName;
    }
    public void setFollowStoreName(String followStoreName) {
        this.followStoreName = followStoreName;
    }
    public String getFollowStoreGradeIcon() {
        return followStoreGradeIcon;
    }
    public void setFollowStoreGradeIcon(String followStoreGradeIcon) {
        this.followStoreGradeIcon = followStoreGradeIcon;
    }
    public long getFollowStoreId() {
        return followStoreId;
    }
    public void setFollowStoreId(long followStoreId) {
        this.followStoreId = followStoreId;
    }
    public String getMsgImage() {
        return msgImage;
    }
    public void setMsgImage(String msgImage) {
        this.msgImage = msgImage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * These are declared after the accessors but are ordinary instance fields. The receiver does
     * not fill the follow fields, so received beans hold null here and 0 for followStoreId. Only
     * msgImage is copied from the extras.
     */
    String followAccountHeadPhoto;
    String followAccountNick;
    String followAccountGradeIcon;
    String followStoreHeadPhoto;
    String followStoreName;
    String followStoreGradeIcon;
    long followStoreId;
    String msgImage;
}
