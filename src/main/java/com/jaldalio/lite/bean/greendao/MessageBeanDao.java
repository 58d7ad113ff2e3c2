/*
 * Maps MessageBean objects to rows of the SQLite table MESSAGE_BEAN, and back, through greenDAO's
 * AbstractDao, with the nullable Long k_id stored in the "_id" column as the primary key. The
 * Properties constants give each field an ordinal and a column name; createTable declares the
 * columns in that same ordinal order. Both bindValues overloads write field N to statement
 * parameter N+1, and both readEntity methods read field N from cursor column offset+N. All four
 * places must keep one shared column order, so adding, removing or moving a field means editing
 * every one of them together. After an insert, updateKeyAfterInsert copies the new row id back
 * into k_id, which getKey and hasKey then read.
 */
package com.jaldalio.lite.bean.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaldalio.lite.bean.MessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_BEAN".
 */
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    /**
     * Holds the same table name that createTable and dropTable write as a quoted literal, so a
     * rename has to change all three.
     */
    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, flagged as the primary key and mapped to "_id"; because the type is the boxed
         * Long, a null value means the entity has no row yet, which is what hasKey tests.
         */
        public final static Property K_id = new Property(0, Long.class, "k_id", true, "_id");
        /**
         * String properties map to nullable TEXT columns, so null survives a round trip; primitive
         * properties such as the boolean below map to INTEGER NOT NULL columns.
         */
        public final static Property GmtCreateShowShortRaw = new Property(1, String.class, "gmtCreateShowShortRaw", false, "GMT_CREATE_SHOW_SHORT_RAW");
        /**
         * A boolean is stored as the integer 1 or 0, written that way in bindValues and read back
         * as true for any non-zero value in readEntity.
         */
        public final static Property CanShare = new Property(2, boolean.class, "canShare", false, "CAN_SHARE");
        public final static Property GmtCreateShowMan = new Property(3, String.class, "gmtCreateShowMan", false, "GMT_CREATE_SHOW_MAN");
        public final static Property GmtCreateDateShow = new Property(4, String.class, "gmtCreateDateShow", false, "GMT_CREATE_DATE_SHOW");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property GmtCreateShowShort = new Property(6, String.class, "gmtCreateShowShort", false, "GMT_CREATE_SHOW_SHORT");
        public final static Property GmtCreateShow = new Property(7, String.class, "gmtCreateShow", false, "GMT_CREATE_SHOW");
        public final static Property GmtCreateShowSecond = new Property(8, String.class, "gmtCreateShowSecond", false, "GMT_CREATE_SHOW_SECOND");
        public final static Property SharingLeadMsg = new Property(9, String.class, "sharingLeadMsg", false, "SHARING_LEAD_MSG");
        public final static Property GmtCreateShowRaw = new Property(10, String.class, "gmtCreateShowRaw", false, "GMT_CREATE_SHOW_RAW");
        public final static Property ActionParam = new Property(11, String.class, "actionParam", false, "ACTION_PARAM");
        public final static Property GmtModifyShowShortRaw = new Property(12, String.class, "gmtModifyShowShortRaw", false, "GMT_MODIFY_SHOW_SHORT_RAW");
        /**
         * The column name doubles each underscore of the property name, so TARGET_PROFIX_JALDALIO is
         * stored as TARGET__PROFIX__JALDALIO, and likewise for the next two properties. Raw SQL must
         * use columnName from these constants, not the property name.
         */
        public final static Property TARGET_PROFIX_JALDALIO = new Property(13, String.class, "TARGET_PROFIX_JALDALIO", false, "TARGET__PROFIX__JALDALIO");
        public final static Property TARGET_PROFIX_TUBUTIK = new Property(14, String.class, "TARGET_PROFIX_TUBUTIK", false, "TARGET__PROFIX__TUBUTIK");
        public final static Property PUSH_ERROR_CODE = new Property(15, int.class, "PUSH_ERROR_CODE", false, "PUSH__ERROR__CODE");
        public final static Property Title = new Property(16, String.class, "title", false, "TITLE");
        public final static Property MsgType = new Property(17, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Target = new Property(18, String.class, "target", false, "TARGET");
        public final static Property PushSucess = new Property(19, boolean.class, "pushSucess", false, "PUSH_SUCESS");
        public final static Property IsRead = new Property(20, int.class, "isRead", false, "IS_READ");
        public final static Property MsgContentType = new Property(21, int.class, "msgContentType", false, "MSG_CONTENT_TYPE");
        public final static Property PushStatus = new Property(22, int.class, "pushStatus", false, "PUSH_STATUS");
        public final static Property ActionType = new Property(23, int.class, "actionType", false, "ACTION_TYPE");
        public final static Property GmtCreate = new Property(24, String.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property GmtModify = new Property(25, String.class, "gmtModify", false, "GMT_MODIFY");
        public final static Property IsDelete = new Property(26, int.class, "isDelete", false, "IS_DELETE");
        /**
         * This id is an ordinary long column named ID, separate from the k_id primary key;
         * bindValues always binds it and nothing in this DAO uses it to find rows.
         */
        public final static Property Id = new Property(27, long.class, "id", false, "ID");
        public final static Property WillBeSaved = new Property(28, boolean.class, "willBeSaved", false, "WILL_BE_SAVED");
        /**
         * A primitive long, so it is stored NOT NULL and a never-set field is written as 0 rather
         * than NULL.
         */
        public final static Property Time = new Property(29, long.class, "time", false, "TIME");
        public final static Property Day = new Property(30, int.class, "day", false, "DAY");
        public final static Property FollowAccountHeadPhoto = new Property(31, String.class, "followAccountHeadPhoto", false, "FOLLOW_ACCOUNT_HEAD_PHOTO");
        public final static Property FollowAccountNick = new Property(32, String.class, "followAccountNick", false, "FOLLOW_ACCOUNT_NICK");
        public final static Property FollowAccountGradeIcon = new Property(33, String.class, "followAccountGradeIcon", false, "FOLLOW_ACCOUNT_GRADE_ICON");
        public final static Property FollowStoreHeadPhoto = new Property(34, String.class, "followStoreHeadPhoto", false, "FOLLOW_STORE_HEAD_PHOTO");
        public final static Property FollowStoreName = new Property(35, String.class, "followStoreName", false, "FOLLOW_STORE_NAME");
        public final static Property FollowStoreGradeIcon = new Property(36, String.class, "followStoreGradeIcon", false, "FOLLOW_STORE_GRADE_ICON");
        public final static Property FollowStoreId = new Property(37, long.class, "followStoreId", false, "FOLLOW_STORE_ID");
        /**
         * Ordinal 38 is the last, so the table has 39 columns and the highest statement parameter
         * index used in bindValues is 39.
         */
        public final static Property MsgImage = new Property(38, String.class, "msgImage", false, "MSG_IMAGE");
    }


    /**
     * Builds the DAO from a DaoConfig alone, without a DaoSession; the base class does the setup.
     */
    public MessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the other constructor, but also hands the owning DaoSession to the base class.
     */
    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "MESSAGE_BEAN"
        // (...), so calling it again on an existing table does nothing; with false, a second call
        // fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals. "_id" is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns a new, never-reused id when NULL is inserted there.
        // Every primitive field is declared NOT NULL and every String or Long field is left
        // nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: k_id
                "\"GMT_CREATE_SHOW_SHORT_RAW\" TEXT," + // 1: gmtCreateShowShortRaw
                "\"CAN_SHARE\" INTEGER NOT NULL ," + // 2: canShare
                "\"GMT_CREATE_SHOW_MAN\" TEXT," + // 3: gmtCreateShowMan
                "\"GMT_CREATE_DATE_SHOW\" TEXT," + // 4: gmtCreateDateShow
                "\"CONTENT\" TEXT," + // 5: content
                "\"GMT_CREATE_SHOW_SHORT\" TEXT," + // 6: gmtCreateShowShort
                "\"GMT_CREATE_SHOW\" TEXT," + // 7: gmtCreateShow
                "\"GMT_CREATE_SHOW_SECOND\" TEXT," + // 8: gmtCreateShowSecond
                "\"SHARING_LEAD_MSG\" TEXT," + // 9: sharingLeadMsg
                "\"GMT_CREATE_SHOW_RAW\" TEXT," + // 10: gmtCreateShowRaw
                "\"ACTION_PARAM\" TEXT," + // 11: actionParam
                "\"GMT_MODIFY_SHOW_SHORT_RAW\" TEXT," + // 12: gmtModifyShowShortRaw
                "\"TARGET__PROFIX__JALDALIO\" TEXT," + // 13: TARGET_PROFIX_JALDALIO
                "\"TARGET__PROFIX__TUBUTIK\" TEXT," + // 14: TARGET_PROFIX_TUBUTIK
                "\"PUSH__ERROR__CODE\" INTEGER NOT NULL ," + // 15: PUSH_ERROR_CODE
                "\"TITLE\" TEXT," + // 16: title
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 17: msgType
                "\"TARGET\" TEXT," + // 18: target
                "\"PUSH_SUCESS\" INTEGER NOT NULL ," + // 19: pushSucess
                "\"IS_READ\" INTEGER NOT NULL ," + // 20: isRead
                "\"MSG_CONTENT_TYPE\" INTEGER NOT NULL ," + // 21: msgContentType
                "\"PUSH_STATUS\" INTEGER NOT NULL ," + // 22: pushStatus
                "\"ACTION_TYPE\" INTEGER NOT NULL ," + // 23: actionType
                "\"GMT_CREATE\" TEXT," + // 24: gmtCreate
                "\"GMT_MODIFY\" TEXT," + // 25: gmtModify
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 26: isDelete
                "\"ID\" INTEGER NOT NULL ," + // 27: id
                "\"WILL_BE_SAVED\" INTEGER NOT NULL ," + // 28: willBeSaved
                "\"TIME\" INTEGER NOT NULL ," + // 29: time
                "\"DAY\" INTEGER NOT NULL ," + // 30: day
                "\"FOLLOW_ACCOUNT_HEAD_PHOTO\" TEXT," + // 31: followAccountHeadPhoto
                "\"FOLLOW_ACCOUNT_NICK\" TEXT," + // 32: followAccountNick
                "\"FOLLOW_ACCOUNT_GRADE_ICON\" TEXT," + // 33: followAccountGradeIcon
                "\"FOLLOW_STORE_HEAD_PHOTO\" TEXT," + // 34: followStoreHeadPhoto
                "\"FOLLOW_STORE_NAME\" TEXT," + // 35: followStoreName
                "\"FOLLOW_STORE_GRADE_ICON\" TEXT," + // 36: followStoreGradeIcon
                "\"FOLLOW_STORE_ID\" INTEGER NOT NULL ," + // 37: followStoreId
                "\"MSG_IMAGE\" TEXT);"); // 38: msgImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "MESSAGE_BEAN", which does not fail
        // when the table is missing; with false, dropping a missing table raises an error from
        // execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Copies every field of the entity into the prepared statement, using parameter index ordinal
     * + 1 (so k_id, ordinal 0, goes to parameter 1). This overload takes greenDAO's
     * DatabaseStatement wrapper; the overload below does the same for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes them NULL;
        // without it a reused statement would keep the value bound for the previous entity in that
        // slot.
        stmt.clearBindings();
 
        // When k_id is null, parameter 1 stays NULL, and SQLite then generates the key for the
        // INTEGER PRIMARY KEY column; when it is set, that exact key is written.
        Long k_id = entity.getK_id();
        if (k_id != null) {
            stmt.bindLong(1, k_id);
        }
 
        String gmtCreateShowShortRaw = entity.getGmtCreateShowShortRaw();
        // Each nullable String follows this pattern: bound when present, left NULL when absent,
        // which the TEXT column accepts.
        if (gmtCreateShowShortRaw != null) {
            stmt.bindString(2, gmtCreateShowShortRaw);
        }
        // The boolean is turned into 1L or 0L, since the statement only binds integers and text
        // here and the column is INTEGER NOT NULL.
        stmt.bindLong(3, entity.getCanShare() ? 1L: 0L);
 
        String gmtCreateShowMan = entity.getGmtCreateShowMan();
        if (gmtCreateShowMan != null) {
            stmt.bindString(4, gmtCreateShowMan);
        }
 
        String gmtCreateDateShow = entity.getGmtCreateDateShow();
        if (gmtCreateDateShow != null) {
            stmt.bindString(5, gmtCreateDateShow);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        String gmtCreateShowShort = entity.getGmtCreateShowShort();
        if (gmtCreateShowShort != null) {
            stmt.bindString(7, gmtCreateShowShort);
        }
 
        String gmtCreateShow = entity.getGmtCreateShow();
        if (gmtCreateShow != null) {
            stmt.bindString(8, gmtCreateShow);
        }
 
        String gmtCreateShowSecond = entity.getGmtCreateShowSecond();
        if (gmtCreateShowSecond != null) {
            stmt.bindString(9, gmtCreateShowSecond);
        }
 
        String sharingLeadMsg = entity.getSharingLeadMsg();
        if (sharingLeadMsg != null) {
            stmt.bindString(10, sharingLeadMsg);
        }
 
        String gmtCreateShowRaw = entity.getGmtCreateShowRaw();
        if (gmtCreateShowRaw != null) {
            stmt.bindString(11, gmtCreateShowRaw);
        }
 
        String actionParam = entity.getActionParam();
        if (actionParam != null) {
            stmt.bindString(12, actionParam);
        }
 
        String gmtModifyShowShortRaw = entity.getGmtModifyShowShortRaw();
        if (gmtModifyShowShortRaw != null) {
            stmt.bindString(13, gmtModifyShowShortRaw);
        }
 
        String TARGET_PROFIX_JALDALIO = entity.getTARGET_PROFIX_JALDALIO();
        if (TARGET_PROFIX_JALDALIO != null) {
            stmt.bindString(14, TARGET_PROFIX_JALDALIO);
        }
 
        String TARGET_PROFIX_TUBUTIK = entity.getTARGET_PROFIX_TUBUTIK();
        if (TARGET_PROFIX_TUBUTIK != null) {
            stmt.bindString(15, TARGET_PROFIX_TUBUTIK);
        }
        // An int getter is widened to long by bindLong; there is no null check because the value
        // is primitive and the column is NOT NULL.
        stmt.bindLong(16, entity.getPUSH_ERROR_CODE());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(17, title);
        }
        stmt.bindLong(18, entity.getMsgType());
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(19, target);
        }
        // Parameter 20 is ordinal 19; the int fields bound in the next lines likewise go to their
        // ordinal + 1, from 21 to 24.
        stmt.bindLong(20, entity.getPushSucess() ? 1L: 0L);
        stmt.bindLong(21, entity.getIsRead());
        stmt.bindLong(22, entity.getMsgContentType());
        stmt.bindLong(23, entity.getPushStatus());
        stmt.bindLong(24, entity.getActionType());
 
        String gmtCreate = entity.getGmtCreate();
        if (gmtCreate != null) {
            stmt.bindString(25, gmtCreate);
        }
 
        String gmtModify = entity.getGmtModify();
        if (gmtModify != null) {
            stmt.bindString(26, gmtModify);
        }
        stmt.bindLong(27, entity.getIsDelete());
        // The non-key id field is bound every time, even when it is still 0.
        stmt.bindLong(28, entity.getId());
        stmt.bindLong(29, entity.getWillBeSaved() ? 1L: 0L);
        // A long value is bound without narrowing, matching the getLong used when reading column
        // 29.
        stmt.bindLong(30, entity.getTime());
        stmt.bindLong(31, entity.getDay());
 
        String followAccountHeadPhoto = entity.getFollowAccountHeadPhoto();
        if (followAccountHeadPhoto != null) {
            stmt.bindString(32, followAccountHeadPhoto);
        }
 
        String followAccountNick = entity.getFollowAccountNick();
        if (followAccountNick != null) {
            stmt.bindString(33, followAccountNick);
        }
 
        String followAccountGradeIcon = entity.getFollowAccountGradeIcon();
        if (followAccountGradeIcon != null) {
            stmt.bindString(34, followAccountGradeIcon);
        }
 
        String followStoreHeadPhoto = entity.getFollowStoreHeadPhoto();
        if (followStoreHeadPhoto != null) {
            stmt.bindString(35, followStoreHeadPhoto);
        }
 
        String followStoreName = entity.getFollowStoreName();
        if (followStoreName != null) {
            stmt.bindString(36, followStoreName);
        }
 
        String followStoreGradeIcon = entity.getFollowStoreGradeIcon();
        if (followStoreGradeIcon != null) {
            stmt.bindString(37, followStoreGradeIcon);
        }
        // Parameter 38 carries followStoreId, ordinal 37, a primitive long that is always bound.
        stmt.bindLong(38, entity.getFollowStoreId());
 
        String msgImage = entity.getMsgImage();
        if (msgImage != null) {
            // Parameter 39 is the final slot; adding a column after msgImage means continuing at
            // 40 here and in the other overload.
            stmt.bindString(39, msgImage);
        }
    }

    /**
     * Same binding, field by field and index by index, as the DatabaseStatement overload above,
     * but written against Android's SQLiteStatement; any change to one overload must be copied
     * into the other or the two paths will store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Clears the bindings for the same reason as the first overload: skipped null fields must
        // end up NULL, not hold the previous row's value.
        stmt.clearBindings();
 
        // A null k_id again leaves parameter 1 unbound, so SQLite chooses the row id.
        Long k_id = entity.getK_id();
        if (k_id != null) {
            stmt.bindLong(1, k_id);
        }
 
        String gmtCreateShowShortRaw = entity.getGmtCreateShowShortRaw();
        if (gmtCreateShowShortRaw != null) {
            stmt.bindString(2, gmtCreateShowShortRaw);
        }
        stmt.bindLong(3, entity.getCanShare() ? 1L: 0L);
 
        String gmtCreateShowMan = entity.getGmtCreateShowMan();
        if (gmtCreateShowMan != null) {
            stmt.bindString(4, gmtCreateShowMan);
        }
 
        String gmtCreateDateShow = entity.getGmtCreateDateShow();
        if (gmtCreateDateShow != null) {
            stmt.bindString(5, gmtCreateDateShow);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        String gmtCreateShowShort = entity.getGmtCreateShowShort();
        if (gmtCreateShowShort != null) {
            stmt.bindString(7, gmtCreateShowShort);
        }
 
        String gmtCreateShow = entity.getGmtCreateShow();
        if (gmtCreateShow != null) {
            stmt.bindString(8, gmtCreateShow);
        }
 
        String gmtCreateShowSecond = entity.getGmtCreateShowSecond();
        if (gmtCreateShowSecond != null) {
            stmt.bindString(9, gmtCreateShowSecond);
        }
 
        String sharingLeadMsg = entity.getSharingLeadMsg();
        if (sharingLeadMsg != null) {
            stmt.bindString(10, sharingLeadMsg);
        }
 
        String gmtCreateShowRaw = entity.getGmtCreateShowRaw();
        if (gmtCreateShowRaw != null) {
            stmt.bindString(11, gmtCreateShowRaw);
        }
 
        String actionParam = entity.getActionParam();
        if (actionParam != null) {
            stmt.bindString(12, actionParam);
        }
 
        String gmtModifyShowShortRaw = entity.getGmtModifyShowShortRaw();
        if (gmtModifyShowShortRaw != null) {
            stmt.bindString(13, gmtModifyShowShortRaw);
        }
 
        String TARGET_PROFIX_JALDALIO = entity.getTARGET_PROFIX_JALDALIO();
        if (TARGET_PROFIX_JALDALIO != null) {
            stmt.bindString(14, TARGET_PROFIX_JALDALIO);
        }
 
        String TARGET_PROFIX_TUBUTIK = entity.getTARGET_PROFIX_TUBUTIK();
        if (TARGET_PROFIX_TUBUTIK != null) {
            stmt.bindString(15, TARGET_PROFIX_TUBUTIK);
        }
        stmt.bindLong(16, entity.getPUSH_ERROR_CODE());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(17, title);
        }
        stmt.bindLong(18, entity.getMsgType());
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(19, target);
        }
        stmt.bindLong(20, entity.getPushSucess() ? 1L: 0L);
        stmt.bindLong(21, entity.getIsRead());
        stmt.bindLong(22, entity.getMsgContentType());
        stmt.bindLong(23, entity.getPushStatus());
        stmt.bindLong(24, entity.getActionType());
 
        String gmtCreate = entity.getGmtCreate();
        if (gmtCreate != null) {
            stmt.bindString(25, gmtCreate);
        }
 
        String gmtModify = entity.getGmtModify();
        if (gmtModify != null) {
            stmt.bindString(26, gmtModify);
        }
        stmt.bindLong(27, entity.getIsDelete());
        // The non-key id goes to parameter 28 and is always bound, as in the first overload.
        stmt.bindLong(28, entity.getId());
        stmt.bindLong(29, entity.getWillBeSaved() ? 1L: 0L);
        stmt.bindLong(30, entity.getTime());
        stmt.bindLong(31, entity.getDay());
 
        String followAccountHeadPhoto = entity.getFollowAccountHeadPhoto();
        if (followAccountHeadPhoto != null) {
            stmt.bindString(32, followAccountHeadPhoto);
        }
 
        String followAccountNick = entity.getFollowAccountNick();
        if (followAccountNick != null) {
            stmt.bindString(33, followAccountNick);
        }
 
        String followAccountGradeIcon = entity.getFollowAccountGradeIcon();
        if (followAccountGradeIcon != null) {
            stmt.bindString(34, followAccountGradeIcon);
        }
 
        String followStoreHeadPhoto = entity.getFollowStoreHeadPhoto();
        if (followStoreHeadPhoto != null) {
            stmt.bindString(35, followStoreHeadPhoto);
        }
 
        String followStoreName = entity.getFollowStoreName();
        if (followStoreName != null) {
            stmt.bindString(36, followStoreName);
        }
 
        String followStoreGradeIcon = entity.getFollowStoreGradeIcon();
        if (followStoreGradeIcon != null) {
            stmt.bindString(37, followStoreGradeIcon);
        }
        stmt.bindLong(38, entity.getFollowStoreId());
 
        String msgImage = entity.getMsgImage();
        if (msgImage != null) {
            stmt.bindString(39, msgImage);
        }
    }

    /**
     * Reads only the key column at offset + 0, returning null for a NULL value, without building
     * an entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this DAO read its columns from a cursor where they do not start at
        // column 0; with offset 5 the key is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Creates a new entity by passing the columns from offset + 0 to offset + 38 to the
        // constructor in ordinal order; the argument order must match the MessageBean constructor
        // exactly, because arguments of the same type would be swapped silently.
        MessageBean entity = new MessageBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // k_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gmtCreateShowShortRaw
            cursor.getShort(offset + 2) != 0, // canShare
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gmtCreateShowMan
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gmtCreateDateShow
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gmtCreateShowShort
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gmtCreateShow
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gmtCreateShowSecond
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sharingLeadMsg
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // gmtCreateShowRaw
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // actionParam
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // gmtModifyShowShortRaw
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // TARGET_PROFIX_JALDALIO
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // TARGET_PROFIX_TUBUTIK
            cursor.getInt(offset + 15), // PUSH_ERROR_CODE
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // title
            cursor.getInt(offset + 17), // msgType
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // target
            cursor.getShort(offset + 19) != 0, // pushSucess
            cursor.getInt(offset + 20), // isRead
            cursor.getInt(offset + 21), // msgContentType
            cursor.getInt(offset + 22), // pushStatus
            cursor.getInt(offset + 23), // actionType
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // gmtCreate
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // gmtModify
            cursor.getInt(offset + 26), // isDelete
            cursor.getLong(offset + 27), // id
            cursor.getShort(offset + 28) != 0, // willBeSaved
            cursor.getLong(offset + 29), // time
            cursor.getInt(offset + 30), // day
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // followAccountHeadPhoto
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // followAccountNick
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // followAccountGradeIcon
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // followStoreHeadPhoto
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // followStoreName
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // followStoreGradeIcon
            cursor.getLong(offset + 37), // followStoreId
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // msgImage
        );
        // The new entity is returned to the base class, which decides how to use or cache it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Every field is overwritten, including being set to null where a column is NULL, so
        // nothing from the entity's earlier state survives the refresh.
        entity.setK_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGmtCreateShowShortRaw(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Booleans are decoded here the same way as in the constructor-based readEntity: non-zero
        // means true.
        entity.setCanShare(cursor.getShort(offset + 2) != 0);
        entity.setGmtCreateShowMan(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGmtCreateDateShow(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGmtCreateShowShort(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGmtCreateShow(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGmtCreateShowSecond(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSharingLeadMsg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGmtCreateShowRaw(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setActionParam(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGmtModifyShowShortRaw(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTARGET_PROFIX_JALDALIO(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTARGET_PROFIX_TUBUTIK(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPUSH_ERROR_CODE(cursor.getInt(offset + 15));
        entity.setTitle(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMsgType(cursor.getInt(offset + 17));
        entity.setTarget(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPushSucess(cursor.getShort(offset + 19) != 0);
        entity.setIsRead(cursor.getInt(offset + 20));
        entity.setMsgContentType(cursor.getInt(offset + 21));
        entity.setPushStatus(cursor.getInt(offset + 22));
        entity.setActionType(cursor.getInt(offset + 23));
        entity.setGmtCreate(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setGmtModify(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsDelete(cursor.getInt(offset + 26));
        // The non-key id is restored with setId; the primary key was already set through setK_id
        // above.
        entity.setId(cursor.getLong(offset + 27));
        entity.setWillBeSaved(cursor.getShort(offset + 28) != 0);
        entity.setTime(cursor.getLong(offset + 29));
        entity.setDay(cursor.getInt(offset + 30));
        entity.setFollowAccountHeadPhoto(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setFollowAccountNick(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setFollowAccountGradeIcon(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setFollowStoreHeadPhoto(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setFollowStoreName(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setFollowStoreGradeIcon(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setFollowStoreId(cursor.getLong(offset + 37));
        // The last setter reads column offset + 38; this list must follow the Properties ordinals
        // one by one.
        entity.setMsgImage(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Writing the new row id into k_id links the in-memory entity to its row; for example, an
        // insert that returns rowId 42 leaves k_id at 42, so a later update or delete by key
        // targets row 42.
        entity.setK_id(rowId);
        // The same id is returned boxed as the entity's key value.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageBean entity) {
        // Returns null for a null entity instead of dereferencing it; otherwise it returns the
        // current k_id, which may itself still be null.
        if(entity != null) {
            return entity.getK_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MessageBean entity) {
        // True once k_id has been set, either by the caller or by updateKeyAfterInsert after an
        // insert; a freshly built entity with a null k_id has no key.
        return entity.getK_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type can be changed in place,
        // which the setter-based readEntity and updateKeyAfterInsert above both do.
        return true;
    }
    
}
