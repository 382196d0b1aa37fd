/*
 * Keeps a local SQLite cache of account, device, media and settings records in one database file
 * at a fixed external-storage path. getInstance hands out one shared object. Its static connection
 * is opened on first use and reopened after distance closes it, and each open creates any missing
 * tables. Most insert methods look up a row by a per-table key, then update it if found or insert
 * a new row otherwise; a few append with no lookup at all. Getters run a parameterised select and
 * copy chosen columns into data objects, while delete and update helpers act on matching rows.
 * Write and delete failures are caught and only logged, but read methods let exceptions reach the
 * caller.
 */
package com.hl.robot.utils;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hl.robot.data.BabyInfo;
import com.hl.robot.data.DocumentInfo;
import com.hl.robot.data.IntelligencePlayAudioInfo;
import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.data.RobotInfo;
import com.hl.robot.data.SoundAndSpeed;
import com.hl.robot.data.UserBondingRobotInfo;
import com.hl.robot.data.UserDetailInfo;
import com.hl.robot.data.UserList;
import com.hl.robot.data.VedioDetailInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the hard-coded sdcard location in path. All state that matters lives
 * in static fields, so every instance ever returned by getInstance works on the same connection.
 */
@SuppressLint("SdCardPath")
public class SQLiteUtils {
    /**
     * Static connection shared by every instance. OpenOrCreateDB assigns it, destroy closes it,
     * and getInstance treats a closed connection as the signal to build a new instance. It stays
     * null only until the first instance has been constructed.
     */
    private static SQLiteDatabase db = null;

    /**
     * Cached instance returned by getInstance. It is replaced by a fresh construction, not reused,
     * whenever the shared connection is found closed.
     */
    private static SQLiteUtils slu = null;

    /**
     * Absolute location of the database file. Both OpenOrCreateDB and getInstance create its
     * parent directories when they are absent, so no other setup is needed before the first call.
     */
    private static String path = "/sdcard/Android/data/com.hl.robotapp.activity/robotdata.db";

    /**
     * Table names are joined into the SQL text because SQLite cannot bind identifiers as
     * parameters. Changing one of these strings points every statement of this class at a new
     * table, and rows under the old name stay on disk untouched.
     */
    private String documentListtable = "documentList";

    private String RecordListtable = "RecordList";

    private String logUserInfoTable = "logUserInfo";

    private String AudioInfoTable = "audioInfo";

    private String DeviceListTable = "DeviceList";

    private String FamilyListTable = "FamilyListTable";

    private String RobotInfoTable = "RobotInfo";

    private String RobotSpeedTable = "RobotSpeed";

    private String RobotSoundTable = "RobotSound";
    
    private String BabyInfoTable = "BabyInfo";

    private String LocalPictureInfoTable = "LocalPictureInfo";

    /**
     * The table on disk carries exactly this string, which differs from the field name. Every
     * reader and writer goes through the field, so this one place decides which table the
     * local-video methods use.
     */
    private String LocalVedioInfoTable = "LocalIVedionfo";

    private String PictureInfoTable = "PictureInfo";

    /**
     * As with the local-video name, the on-disk cloud-video table is this literal string and every
     * statement reaches it only through this field.
     */
    private String VedioInfoTable = "Vedionfo";

    /**
     * Protected, so code outside the package and its subclasses obtains the object through
     * getInstance. Each construction reopens the shared static connection and re-runs table
     * creation.
     */
    protected SQLiteUtils() {

        // Opening in the constructor means a new instance arrives with an open connection and with
        // every table present.
        OpenOrCreateDB();
    }

    /**
     * Returns the shared instance, building a new one when none exists yet or when the static
     * connection has been closed, for example by distance. Separately, it then checks the file on
     * disk. If the file at path is absent, it creates the parent directories and an empty file,
     * and reopens the connection onto that file so the tables are created there again.
     */
    public static SQLiteUtils getInstance() {
        // The null test comes first so that short-circuit evaluation keeps db from being
        // dereferenced before any instance has opened it. Once slu is set, OpenOrCreateDB has
        // already assigned db.
        if (slu == null || !db.isOpen()) {
            slu = new SQLiteUtils();
        }
        File file = new File(path);
        // The constructor's open normally creates the file itself. This branch therefore runs only
        // when the file is missing at this moment even though an instance and a connection already
        // exist.
        if (!file.exists()) {
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            try {
                // createNewFile returns false when the file already exists by the time it runs. In
                // that case no reopen happens, and the current connection is returned unchanged.
                if (file.createNewFile()) {
                    slu.OpenOrCreateDB();
                }
            } catch (IOException e) {
                // A failure to create the file is only printed. The instance is still returned
                // with whatever connection it already held.
                e.printStackTrace();
            }

        }
        return slu;
    }

    /**
     * Public way to close the shared connection. slu is not cleared, so the next getInstance call
     * sees the closed connection and constructs a fresh instance. Because db is static, an
     * instance a caller kept from before works again once that reopen has happened, but any call
     * made before it hits a closed connection.
     */
    public void distance() {
        destroy();
    }

    private void destroy() {
        // The null check covers a call made before any instance was built. The isOpen check keeps
        // an already closed connection from being closed a second time.
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }

        }
    }

    /**
     * Ensures the directory exists, opens the database file (creating it when absent) with the
     * default cursor factory, and then runs createTable. This order means the connection is stored
     * in db and then its tables are created before any caller can use it.
     */
    private void OpenOrCreateDB() {
        File file = new File(path);
        File fileParent = file.getParentFile();
        // Opening a database creates the file but not missing directories, so the parent path has
        // to be built first or the open fails.
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        createTable();
    }

    // Query arguments are bound as text, so a null value is matched and stored as "null"
    private static String[] toArgs(Object... values) {
        // Each value goes through String.valueOf; for example, toArgs("u1", 3) gives {"u1", "3"}.
        // Update and select statements depend on SQLite column affinity: an integer column such as
        // type or state turns a bound "3" back into 3 when storing or comparing, so numeric keys
        // still match.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Creates each of the fourteen tables only when it does not already exist, so running it on
     * every open repeats nothing. IF NOT EXISTS never alters a table that is present, so adding or
     * reordering columns here has no effect on a database already on disk. The positional insert
     * statements below depend on the column order declared here.
     */
    private void createTable() {
        String createlogUserInfosql = "create table IF NOT EXISTS " + logUserInfoTable
                + "(user_sid varchar(255) ,  user_name varchar(255) ," + "user_id varchar(255) , user_passwd varchar(255) ,"
                + "user_status integer, user_regionid varchar(255)," + "user_level varchar(255) ,mobile_zoneid varchar(255) ,"
                + "device_type integer ,sex integer," + "face_picture_url varchar(255) ,localpath_url varchar(255), birthday varchar(255))";
        // None of the tables declares a primary key or unique constraint. Any uniqueness comes
        // only from the select-then-update checks inside the insert methods.
        db.execSQL(createlogUserInfosql);

        String createaudiofilesql = "create table IF NOT EXISTS "
                + documentListtable
                + "(Fileid varchar(255) ,  Userid varchar(255) ,deviceID varchar(255) , name varchar(255) ,number integer, type integer)";
        // documentList and RecordList share the same six-column layout, which lets both getters
        // map their rows onto DocumentInfo.
        db.execSQL(createaudiofilesql);

        String createRecordsql = "create table IF NOT EXISTS " + RecordListtable
                + "(Fileid varchar(255) ,  Userid varchar(255) ,deviceID varchar(255) , name varchar(255) ,number integer, type integer)";
        db.execSQL(createRecordsql);

        String createAudiosql = "create table IF NOT EXISTS " + AudioInfoTable
                + "(userid varchar(255), devicesn varchar(255), id varchar(255) ," + "  fileid varchar(255) , name varchar(255) ,"
                + "url varchar(255), source varchar(255), length varchar(255),sizeString varchar(255), sizelong long)";
        // sizelong is declared with the type name long, which SQLite gives numeric affinity. A
        // size bound as text on the update path is therefore stored as an integer.
        db.execSQL(createAudiosql);

        String createDeviceListTablesql = "create table IF NOT EXISTS " + DeviceListTable
                + "(userid varchar(255), user_sid varchar(255), name varchar(255) ," + "  devicesn varchar(255) , role_name varchar(255) ,"
                + "robotip varchar(255), state varchar(255))";
        db.execSQL(createDeviceListTablesql);

        String createFamilyListTablesql = "create table IF NOT EXISTS " + FamilyListTable
                + "(userid varchar(255), devicesn varchar(255) , call varchar(255) ,user_name varchar(255) ,"
                + "sex integer ,family_user_id varchar(255), role_name varchar(255), face_picture_url varchar(255), "
                + "local_picture_path varchar(255), device_sid varchar(255) )";
        // device_sid is stored next to devicesn here and in the baby and media tables, but every
        // lookup in this class filters on devicesn and none filters on device_sid.
        db.execSQL(createFamilyListTablesql);

        String createRobotInfoTablesql = "create table IF NOT EXISTS " + RobotInfoTable
                + "(userid varchar(255), devicesn varchar(255) , name varchar(255) ,"
                + "voice_type_name varchar(255) ,voice_type_code varchar(255) ,"
                + "step_type_name varchar(255) ,step_type_code varchar(255), " + "birthplace varchar(255), height varchar(255), "
                + "weight varchar(255), nature varchar(255),tag varchar(255))";
        // Every descriptive column, height and weight included, is varchar, so these values go in
        // and come back out as strings.
        db.execSQL(createRobotInfoTablesql);

        String createRobotSpeedTablesql = "create table IF NOT EXISTS " + RobotSpeedTable
                + "(userid varchar(255), devicesn varchar(255) ," + " param_type varchar(255) ,param_name varchar(255) ,"
                + "param_code varchar(255) ,param_value varchar(255))";
        // RobotSpeed and RobotSound use the same layout. Each row holds one parameter of one
        // device, identified by param_code within a user and device pair.
        db.execSQL(createRobotSpeedTablesql);

        String createRobotSoundTablesql = "create table IF NOT EXISTS " + RobotSoundTable
                + "(userid varchar(255), devicesn varchar(255) ," + " param_type varchar(255) ,param_name varchar(255) ,"
                + "param_code varchar(255) ,param_value varchar(255))";
        db.execSQL(createRobotSoundTablesql);

        String createBabyInfoTablesql = "create table IF NOT EXISTS " + BabyInfoTable
                + "(userid varchar(255), devicesn varchar(255) , sex integer ," + "face_picture_url varchar(255) ,"
                + "local_picture_url varchar(255) ,user_sid varchar(255), age integer, name varchar(255), device_sid varchar(255))";
        // sex and age are integer columns, and getBabyInfo reads them back with getInt.
        db.execSQL(createBabyInfoTablesql);

        String createLocalPictureInfoTablesql = "create table IF NOT EXISTS " + LocalPictureInfoTable
                + "(userid varchar(255), username varchar(255), devicesn varchar(255) , picture_sid varchar(255) ,"
                + "file_name varchar(255) ,url varchar(255),local_path varchar(255), "
                + "taketime varchar(255) ,device_sid varchar(255), state integer)";
        // The local media tables carry a state column that the cloud tables lack. The two updata
        // methods at the end change only that column.
        db.execSQL(createLocalPictureInfoTablesql);

        String createLocalVedioInfoTablesql = "create table IF NOT EXISTS " + LocalVedioInfoTable
                + "( userid varchar(255), username varchar(255), devicesn varchar(255) , vedio_sid varchar(255) ,"
                + "file_name varchar(255) ,url varchar(255),local_path varchar(255), "
                + "taketime varchar(255) ,videotime varchar(255) ,device_sid varchar(255), state integer)";
        db.execSQL(createLocalVedioInfoTablesql);

        String createPictureInfoTablesql = "create table IF NOT EXISTS " + PictureInfoTable
                + "(userid varchar(255), username varchar(255), devicesn varchar(255) , picture_sid varchar(255) ,"
                + "file_name varchar(255) ,url varchar(255),local_path varchar(255), "
                + "taketime varchar(255) ,device_sid varchar(255),small_url varchar(255))";
        // In place of the upload state, the cloud tables keep small_url, and the video table also
        // keeps big_url.
        db.execSQL(createPictureInfoTablesql);

        String createVedioInfoTablesql = "create table IF NOT EXISTS " + VedioInfoTable
                + "(userid varchar(255), username varchar(255), devicesn varchar(255) , vedio_sid varchar(255) ,"
                + "file_name varchar(255) ,url varchar(255),local_path varchar(255), "
                + "taketime varchar(255) ,videotime varchar(255), device_sid varchar(255),small_url varchar(255),big_url varchar(255))";
        db.execSQL(createVedioInfoTablesql);
    }

    /**
     * 插入登录用户基本信息表
     * 
     * @param user_sid
     *            用户sid
     * @param user_name
     *            用户名字
     * @param user_id
     *            用户id
     * @param user_passwd
     *            用户密码
     * @param user_status
     *            用户状态
     * @param user_regionid
     *            地区id
     * @param user_level
     *            用户等级
     * @param mobile_zoneid
     * @param device_type
     *            终端类型
     * @param sex
     *            用户性别
     * @param face_picture_url
     *            头像url地址
     * @param localpath_url
     *            头像本地路径
     * @param birthday
     *            出生年月日
     */
    public void insertLogUserInfoTable(String user_sid, String user_name, String user_id, String user_passwd, String user_status,
            String user_regionid, String user_level, String mobile_zoneid, int device_type, int sex, String face_picture_url,
            String localpath_url, String birthday) {
        // Upserts keyed on user_id alone. When a row is found, every other column is overwritten;
        // otherwise a complete row is inserted.
        try {
            String selectsql = " select * from " + logUserInfoTable + " where  user_id = ? ";
            // The cursor only tests whether a row exists. It is closed in both branches before the
            // write runs.
            Cursor c = db.rawQuery(selectsql, toArgs(user_id));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + logUserInfoTable + " set user_sid = ? ," + "user_name = ?"
                        + ", user_passwd = ?,"
                        + " user_status = ?, user_regionid = ?,"
                        + " user_level = ?, mobile_zoneid = ?,"
                        + " device_type = ?, sex = ?,"
                        + " face_picture_url = ?, localpath_url = ?,"
                        + " birthday = ? where user_id=? ";
                // Bound through toArgs, so device_type and sex arrive as text and the integer
                // affinity of their columns converts them back. user_status is a String although
                // its column is integer: numeric-looking text is stored as a number, and any other
                // text is kept as text.
                db.execSQL(sql, toArgs(user_sid, user_name, user_passwd, user_status, user_regionid, user_level, mobile_zoneid,
                        device_type, sex, face_picture_url, localpath_url, birthday, user_id));
            } else {
                c.close();
                // Positional insert: the thirteen values must follow the column order declared in
                // createTable, where user_id is third, not first.
                String sql = "insert into " + logUserInfoTable + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Bound as an Object array, so the ints are bound as integers and a null argument
                // becomes SQL NULL. The update branch binds everything as text.
                db.execSQL(sql, new Object[] { user_sid, user_name, user_id, user_passwd, user_status, user_regionid, user_level,
                        mobile_zoneid, device_type, sex, face_picture_url, localpath_url, birthday });

            }
        } catch (Exception e) {
            // Any failure, including a closed connection, ends here with a fixed log message. The
            // caller cannot tell whether the write took place.
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入文档，文本等列表表
     * 
     * @param Fileid
     *            文件id
     * @param Userid
     *            用户id
     * @param deviceID
     *            设备id
     * @param name
     *            名称
     * @param number
     *            序号
     * @param type
     *            类型
     */
    public void insertdocumentListtable(String Fileid, String Userid, String deviceID, String name, int number, int type) {
        // Upserts keyed on Fileid, Userid and deviceID together. An update rewrites only name and
        // number, so the type of an existing row stays as first inserted.
        try {
            String selectsql = " select * from " + documentListtable + " where Fileid=? and Userid = ? and deviceID = ? ";
            Cursor c = db.rawQuery(selectsql, toArgs(Fileid, Userid, deviceID));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + documentListtable + " set name = ? , number = ? where Fileid=?"
                        + " and Userid = ? and deviceID = ? ";
                // Argument order follows the update text: the two SET values come first, then the
                // three key values.
                db.execSQL(sql, toArgs(name, number, Fileid, Userid, deviceID));
            } else {
                // A new row takes all six values in the column order of the table, with type last.
                String sql = "insert into " + documentListtable + " values(?,?,?,?,?,?)";
                db.execSQL(sql, new Object[] { Fileid, Userid, deviceID, name, number, type });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入记录列表表
     * 
     * @param Fileid
     *            文件id
     * @param Userid
     *            用户id
     * @param deviceID
     *            设备id
     * @param name
     *            名称
     * @param number
     *            序号
     * @param type
     *            类型
     */
    public void insertRecordListtable(String Fileid, String Userid, String deviceID, String name, int number, int type) {
        // The lookup key is Userid, deviceID and type, not Fileid. Each user and device pair
        // therefore holds at most one row per type through this method. Example: a call with
        // Fileid F1 and type 2, then a call with Fileid F2 and type 2, leaves one row whose Fileid
        // is still F1, carrying the second call's name and number.
        try {
            String selectsql = " select * from " + RecordListtable + " where  Userid = ? and deviceID = ?"
                    + " and type = ?";
            // type is turned into text by toArgs. The integer affinity of the column makes "2"
            // compare equal to a stored 2.
            Cursor c = db.rawQuery(selectsql, toArgs(Userid, deviceID, type));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + RecordListtable + " set name = ? , number = ? where Userid = ?"
                        + " and deviceID = ?  and type = ?";
                db.execSQL(sql, toArgs(name, number, Userid, deviceID, type));
            } else {
                String sql = "insert into " + RecordListtable + " values(?,?,?,?,?,?)";
                // Only the first call for a user, device and type combination reaches this insert,
                // so it fixes the stored Fileid.
                db.execSQL(sql, new Object[] { Fileid, Userid, deviceID, name, number, type });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入音频表
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param id
     *            音频id
     * @param fileid
     *            文件id
     * @param name
     *            语音名
     * @param url
     *            服务器地址
     * @param source
     *            来源
     * @param length
     *            语音时间长度
     * @param sizeString
     *            大小
     * @param sizelong
     *            大小
     */
    public void insertAudioListtable(String userid, String devicesn, String id, String fileid, String name, String url, String source,
            String length, String sizeString, long sizelong) {
        // Upserts keyed on fileid, userid, devicesn and id together. The select spells the column
        // Fileid, which still matches because SQLite column names are case-insensitive.
        try {
            String selectsql = " select * from " + AudioInfoTable + " where Fileid=? and userid = ?"
                    + " and devicesn = ? and id = ? ";
            Cursor c = db.rawQuery(selectsql, toArgs(fileid, userid, devicesn, id));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + AudioInfoTable + " set name = ? , url = ?,sizelong = ?"
                        + ",source = ?, length = ?, sizeString = ? where fileid=?"
                        + " and userid = ? and id = ? and devicesn = ? ";
                // The update's WHERE clause lists its keys as fileid, userid, id, devicesn, an
                // order different from the select. The argument list follows the update text, so
                // the two have to change together.
                db.execSQL(sql, toArgs(name, url, sizelong, source, length, sizeString, fileid, userid, id, devicesn));
            } else {
                String sql = "insert into " + AudioInfoTable + " values(?,?,?,?,?,?,?,?,?,?)";
                // sizelong is bound as a long here, but as text on the update path. The numeric
                // affinity of its column stores both as integers.
                db.execSQL(sql, new Object[] { userid, devicesn, id, fileid, name, url, source, length, sizeString, sizelong });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入绑定设备表
     * 
     * @param userid
     *            用户id
     * @param user_sid
     *            用户sid
     * @param name
     *            设备名称
     * @param devicesn
     *            设备id
     * @param role_name
     *            角色名
     * @param robotip
     *            设备ip
     * @param state
     *            设备状态
     */
    public void insertDeviceListtable(String userid, String user_sid, String name, String devicesn, String role_name, String robotip,
            String state) {
        // Upserts keyed on userid and devicesn. A found row has user_sid, name, role_name, robotip
        // and state overwritten.
        try {
            String selectsql = " select * from " + DeviceListTable + " where userid=? and devicesn=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + DeviceListTable + " set user_sid = ? , name = ?, role_name = ?"
                        + ", robotip = ?, state = ? where  userid = ?"
                        + " and devicesn=?";
                db.execSQL(sql, toArgs(user_sid, name, role_name, robotip, state, userid, devicesn));
            } else {
                String sql = "insert into " + DeviceListTable + " values(?,?,?,?,?,?,?)";
                // Column order in the table puts name before devicesn, and this array keeps that
                // order.
                db.execSQL(sql, new Object[] { userid, user_sid, name, devicesn, role_name, robotip, state });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入设备的亲友列表信息记录
     * 
     * @param userid
     *            用户的id
     * @param devicesn
     *            设备id
     * @param call
     *            亲友称呼
     * @param user_name
     *            亲友名字
     * @param sex
     *            亲友性别
     * @param family_user_id
     *            亲友id
     * @param role_name
     *            角色名字
     * @param face_picture_url
     *            头像url
     * @param local_picture_path
     *            本地地址
     * @param device_sid
     *            设备sid
     */
    public void insertFamilyListtable(String userid, String devicesn, String call, String user_name, int sex, String family_user_id,
            String role_name, String face_picture_url, String local_picture_path, String device_sid) {
        // Appends without checking for an existing row. Calling it twice with the same data leaves
        // two rows, and getlocalFamilyList returns both. To replace a device's list, its rows have
        // to be removed with deleteFamilytable before they are added again.
        try {
            String sql = "insert into " + FamilyListTable + " values(?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] { userid, devicesn, call, user_name, sex, family_user_id, role_name, face_picture_url,
                    local_picture_path, device_sid });
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }
    
    /**
     * 插入保存设备的宝宝信息
     * @param userid 用户id
     * @param devicesn 设备id
     * @param sex 宝宝性别
     * @param face_picture_url 宝宝头像url
     * @param local_picture_url 宝宝本地头像url
     * @param user_sid 宝宝sid
     * @param age 宝宝年龄
     * @param name 宝宝名字
     * @param device_sid 设备sid
     */
    public void insertBabyInfotable(String userid, String devicesn, int sex, String face_picture_url, 
            String local_picture_url, String user_sid, int age, String name, String device_sid) {
        // Upserts keyed on userid and devicesn, so this method keeps at most one baby row per
        // pair, and getBabyInfo reads that row back.
        try {
            String selectsql = " select * from " + BabyInfoTable + " where userid=?"
                    + " and devicesn=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + BabyInfoTable + " set sex = ? , face_picture_url = ?"
                        + ", local_picture_url = ?"
                        + ", user_sid = ?, age = ?, name = ?, device_sid = ? where  userid = ?"
                        + " and devicesn=?";
                // Seven SET values come first, then the two key values, matching the placeholders
                // in text order. sex and age become text and are converted back by integer
                // affinity.
                db.execSQL(sql, toArgs(sex, face_picture_url, local_picture_url, user_sid, age, name, device_sid, userid, devicesn));
            } else {
                String sql = "insert into " + BabyInfoTable + " values(?,?,?,?,?,?,?,?,?)";
                // Nine values in table column order, with the ints bound as integers.
                db.execSQL(sql, new Object[] { userid, devicesn, sex, face_picture_url, local_picture_url, user_sid, age, name, device_sid });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }
    
    

    /**
     * 插入保存设备信息
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param name
     *            设备名称
     * @param voice_type_name
     *            声音名称
     * @param voice_type_code
     *            声音代号
     * @param step_type_name
     *            步速名称
     * @param step_type_code
     *            步速代号
     * @param birthplace
     *            出生地
     * @param height
     *            身高
     * @param weight
     *            体重
     * @param nature
     *            个性
     * @param tag
     *            标签
     */
    public void insertRobotInfotable(String userid, String devicesn, String name,
            String voice_type_name, String voice_type_code, String step_type_name, String step_type_code,
            String birthplace, String height, String weight, String nature, String tag) {
        // Upserts keyed on userid and devicesn. Every other column of a found row is overwritten
        // with the new values, and null arguments are included.
        try {
            String selectsql = " select * from " + RobotInfoTable + " where userid=? and devicesn=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + RobotInfoTable + " set name = ? , voice_type_name = ?"
                        + ", voice_type_code = ?, step_type_name = ?"
                        + ", step_type_code = ?, birthplace = ?, height = ?"
                        + ", weight = ?, nature = ?, tag = ?"
                        + " where  userid = ? and devicesn=?";
                // Ten SET values are followed by the two key values, twelve in all, to match the
                // twelve placeholders.
                db.execSQL(sql, toArgs(name, voice_type_name, voice_type_code, step_type_name, step_type_code, birthplace, height,
                        weight, nature, tag, userid, devicesn));
            } else {
                // Insert order mirrors the RobotInfo column declaration, starting with userid and
                // devicesn.
                String sql = "insert into " + RobotInfoTable + " values(?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new Object[] { userid, devicesn, name, voice_type_name, voice_type_code, step_type_name,
                        step_type_code, birthplace, height, weight, nature, tag });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入每台设备的速度发音设置
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param param_type
     *            参数类型
     * @param param_name
     *            参数名
     * @param param_code
     *            参数代号
     * @param param_value
     *            设备信息值
     */
    public void insertRobotSpeedtable(String userid, String devicesn, String param_type, String param_name, String param_code,
            String param_value) {
        // Keyed on userid, devicesn and param_code, so each code has one row per device and a
        // repeated code overwrites type, name and value. Example: saving code S with value 3 and
        // then with value 5 leaves one row holding 5.
        try {
            String selectsql = " select * from " + RobotSpeedTable + " where userid=? and devicesn=?"
                    + " and param_code=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, param_code));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + RobotSpeedTable + " set param_type = ? , param_name = ?"
                        + ", param_value = ?"
                        + " where  userid = ? and devicesn=? and param_code=?";
                // Three SET values, then the three key values in the order the WHERE clause names
                // them.
                db.execSQL(sql, toArgs(param_type, param_name, param_value, userid, devicesn, param_code));
            } else {
                String sql = "insert into " + RobotSpeedTable + " values(?,?,?,?,?,?)";
                db.execSQL(sql, new Object[] { userid, devicesn, param_type, param_name, param_code, param_value });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入每台设备的音量设置
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param param_type
     *            参数类型
     * @param param_name
     *            参数名
     * @param param_code
     *            参数代号
     * @param param_value
     *            设备信息值
     */
    public void insertRobotSoundtable(String userid, String devicesn, String param_type, String param_name, String param_code,
            String param_value) {
        // Same upsert as the speed method but against RobotSound. The two tables never share rows,
        // so a code saved here is not visible to getRobotSpeed.
        try {
            String selectsql = " select * from " + RobotSoundTable + " where userid=? and devicesn=?"
                    + " and param_code=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, param_code));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + RobotSoundTable + " set param_type = ? , param_name = ?"
                        + ", param_value = ?"
                        + " where  userid = ? and devicesn=? and param_code=?";
                db.execSQL(sql, toArgs(param_type, param_name, param_value, userid, devicesn, param_code));
            } else {
                String sql = "insert into " + RobotSoundTable + " values(?,?,?,?,?,?)";
                db.execSQL(sql, new Object[] { userid, devicesn, param_type, param_name, param_code, param_value });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入本地相册信息
     * 
     * @param userid
     *            用户id
     * @param username
     *            用户名字
     * @param devicesn
     *            设备id
     * @param picture_sid
     *            图片sid
     * @param file_name
     *            图片名字
     * @param url
     *            服务器图片地址
     * @param local_path
     *            本地图片地址
     * @param taketime
     *            拍摄时间
     * @param device_sid
     *            设备sid
     * @param state
     *            上传状态
     */
    public void insertLocalPictureInfotable(String userid, String username, String devicesn, String picture_sid, String file_name,
            String url, String local_path, String taketime, String device_sid, int state) {
        // Upserts keyed on userid, devicesn and local_path, so each local file path appears at
        // most once per user and device. An update overwrites everything else, including the
        // upload state.
        try {
            String selectsql = " select * from " + LocalPictureInfoTable + " where userid=? and devicesn=?"
                    + " and local_path=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, local_path));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + LocalPictureInfoTable + " set file_name = ? , url = ?"
                        + ", taketime = ?, device_sid = ?, state = ?, username = ?"
                        + ", picture_sid = ?, device_sid = ? where  userid = ?"
                        + " and devicesn=? and local_path=?";
                // The statement sets device_sid in two places, and the list supplies it at both,
                // so eleven values fill eleven placeholders in text order.
                db.execSQL(sql, toArgs(file_name, url, taketime, device_sid, state, username, picture_sid, device_sid, userid,
                        devicesn, local_path));
            } else {
                String sql = "insert into " + LocalPictureInfoTable + " values(?,?,?,?,?,?,?,?,?,?)";
                // Ten values in table column order. state is bound as an integer.
                db.execSQL(sql, new Object[] { userid, username, devicesn, picture_sid, file_name, url, local_path, taketime,
                        device_sid, state });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入本地视频信息
     * 
     * @param userid
     *            用户id
     * @param username
     *            用户名字
     * @param devicesn
     *            设备id
     * @param vedio_sid
     *            视频sid
     * @param file_name
     *            视频名字
     * @param url
     *            服务器视频地址
     * @param local_path
     *            本地视频地址
     * @param taketime
     *            拍摄时间
     * @param videotime
     *            视频时间
     * @param device_sid
     *            设备sid
     * @param state
     *            上传状态
     */
    public void insertLocalVedioInfotable(String userid, String username, String devicesn, String vedio_sid, String file_name,
            String url, String local_path, String taketime, String videotime, String device_sid, int state) {
        // Appends without any lookup, unlike the local-picture method, so the same path can be
        // stored more than once. updataLocalVideoInfoTable and deleteLocalVedio then act on every
        // row with that path.
        try {
            String sql = "insert into " + LocalVedioInfoTable + " values(?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] { userid, username, devicesn, vedio_sid, file_name, url, local_path, taketime, videotime,
                    device_sid, state });
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入云相册信息
     * 
     * @param userid
     *            用户id
     * @param username
     *            用户的名字
     * @param devicesn
     *            设备id
     * @param picture_sid
     *            图片sid
     * @param file_name
     *            图片名字
     * @param url
     *            服务器图片地址
     * @param local_path
     *            本地图片地址
     * @param taketime
     *            拍摄时间
     * @param device_sid
     *            设备sid
     * @param small_url
     *            缩略图地址
     */
    public void insertPictureInfotable(String userid, String username, String devicesn, String picture_sid, String file_name,
            String url, String local_path, String taketime, String device_sid, String small_url) {
        // Appends without a lookup. deletePicture clears a user and device pair as a whole, which
        // is the only way this class removes these rows.
        try {
            String sql = "insert into " + PictureInfoTable + " values(?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] { userid, username, devicesn, picture_sid, file_name, url, local_path, taketime, device_sid,
                    small_url });
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 插入云视频信息
     * 
     * @param userid
     *            用户id
     * @param username
     *            用户名字
     * @param devicesn
     *            设备id
     * @param vedio_sid
     *            视频sid
     * @param file_name
     *            视频名字
     * @param url
     *            服务器视频地址
     * @param local_path
     *            本地视频地址
     * @param taketime
     *            拍摄时间
     * @param videotime
     *            视频时间
     * @param device_sid
     *            设备sid
     * @param small_url
     *            缩略地址
     * @param big_url
     *            播放地址
     */
    public void insertVedioInfotable(String userid, String username, String devicesn, String vedio_sid, String file_name, String url,
            String local_path, String taketime, String videotime, String device_sid, String small_url, String big_url) {
        // Upserts keyed on url within a user and device pair. A found row has the other nine
        // columns overwritten.
        try {
            String selectsql = " select * from " + VedioInfoTable + " where userid=? and devicesn=?"
                    + " and url=?";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, url));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + VedioInfoTable + " set file_name = ? , local_path = ?"
                        + ", taketime = ?, device_sid = ?,  username = ?"
                        + ", vedio_sid = ?, small_url = ?, videotime = ?"
                        + ", device_sid = ?, big_url = ?"
                        + " where  userid = ? and devicesn=? and url=?";
                // As in the local-picture update, device_sid appears twice in the SET list and is
                // supplied twice, giving thirteen values for thirteen placeholders.
                db.execSQL(sql, toArgs(file_name, local_path, taketime, device_sid, username, vedio_sid, small_url, videotime,
                        device_sid, big_url, userid, devicesn, url));
            } else {
                String sql = "insert into " + VedioInfoTable + " values(?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new Object[] { userid, username, devicesn, vedio_sid, file_name, url, local_path, taketime, videotime,
                        device_sid, small_url, big_url });
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 获取登录用户信息
     * 
     * @param user_id
     *            用户id
     * @return 用户详细信息
     */
    public UserDetailInfo getLogUserInfo(String user_id) {
        // Returns a new object unless the query throws. When no row matches, the fields keep the
        // defaults of UserDetailInfo, so callers cannot detect a missing user with a null check.
        UserDetailInfo detailInfo = new UserDetailInfo();
        String selectsql = "select * from " + logUserInfoTable + " where user_id = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(user_id));
        if (c != null) {
            // Only the first matching row is read, and only three columns are copied. The
            // password, level and other stored columns are not returned.
            if (c.moveToNext()) {
                String user_name = c.getString(c.getColumnIndex("user_name"));
                detailInfo.setUser_name(user_name);
                String face_picture_url = c.getString(c.getColumnIndex("face_picture_url"));
                detailInfo.setFace_picture_url(face_picture_url);
                String localpath_url = c.getString(c.getColumnIndex("localpath_url"));
                detailInfo.setLocalpath_url(localpath_url);
            }
            c.close();
        }
        return detailInfo;
    }

    /**
     * 获取文档列表信息
     * 
     * @param Userid
     *            用户id
     * @param deviceID
     *            设备id
     * @return 文档列表
     */
    public List<DocumentInfo> getlocaldocumentInfo(String Userid, String deviceID) {
        // Builds one DocumentInfo per matching row and returns an empty list when none match.
        // There is no ORDER BY, so row order is whatever SQLite produces.
        List<DocumentInfo> list = new ArrayList<DocumentInfo>();
        String selectsql = "select * from " + documentListtable + " where deviceID = ? and Userid = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(deviceID, Userid));
        if (c != null) {
            while (c.moveToNext()) {
                DocumentInfo documentInfo = new DocumentInfo();
                // The Fileid column is what callers receive as the document id.
                String id = c.getString(c.getColumnIndex("Fileid"));
                documentInfo.setId(id);
                String name = c.getString(c.getColumnIndex("name"));
                documentInfo.setName(name);
                int number = c.getInt(c.getColumnIndex("number"));
                documentInfo.setNumber(number);
                int type = c.getInt(c.getColumnIndex("type"));
                documentInfo.setType(type);

                list.add(documentInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取记录列表信息
     * 
     * @param Userid
     *            用户id
     * @param deviceID
     *            设备id
     * @return 记录列表
     */
    public List<DocumentInfo> getlocalRecordInfo(String Userid, String deviceID) {
        // Only number and type are copied from each row. id and name stay unset in every returned
        // object.
        List<DocumentInfo> list = new ArrayList<DocumentInfo>();
        String selectsql = "select * from " + RecordListtable + " where deviceID = ? and Userid = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(deviceID, Userid));
        if (c != null) {
            while (c.moveToNext()) {
                DocumentInfo recordInfo = new DocumentInfo();
                int number = c.getInt(c.getColumnIndex("number"));
                recordInfo.setNumber(number);
                int type = c.getInt(c.getColumnIndex("type"));
                recordInfo.setType(type);

                list.add(recordInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 判断語音是否存在
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param fileid
     *            文件id
     * @param id
     *            语音id
     * @return 是否存在
     */
    public boolean getAudioInfoIsExist(String userid, String devicesn, String fileid, String id) {
        // True exactly when at least one row matches all four keys, the same key set that
        // insertAudioListtable upserts on.
        Boolean flag = false;
        String selectsql = "select * from " + AudioInfoTable + " where devicesn = ? and userid = ?"
                + " and fileid = ?  and id = ?";
        Cursor c = db.rawQuery(selectsql, toArgs(devicesn, userid, fileid, id));
        if (c != null) {
            if (c.moveToFirst()) {
                flag = true;
            }
            c.close();
        }
        return flag;
    }

    /**
     * 获取音频列表
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param fileid
     *            文件id
     * @return 音频列表
     */
    public List<IntelligencePlayAudioInfo> getlocalAudioInfo(String userid, String devicesn, String fileid) {
        // Returns every audio row of one file for the user and device pair, in unspecified order,
        // or an empty list.
        List<IntelligencePlayAudioInfo> list = new ArrayList<IntelligencePlayAudioInfo>();
        String selectsql = "select * from " + AudioInfoTable + " where devicesn = ? and userid = ?"
                + " and fileid = ?";
        Cursor c = db.rawQuery(selectsql, toArgs(devicesn, userid, fileid));
        if (c != null) {
            while (c.moveToNext()) {
                IntelligencePlayAudioInfo IntelligencePlayAudioInfo = new IntelligencePlayAudioInfo();
                String id = c.getString(c.getColumnIndex("id"));
                IntelligencePlayAudioInfo.setId(id);
                String name = c.getString(c.getColumnIndex("name"));
                IntelligencePlayAudioInfo.setName(name);
                String url = c.getString(c.getColumnIndex("url"));
                IntelligencePlayAudioInfo.setUrl(url);
                String source = c.getString(c.getColumnIndex("source"));
                IntelligencePlayAudioInfo.setSource(source);
                String length = c.getString(c.getColumnIndex("length"));
                IntelligencePlayAudioInfo.setLength(length);
                String sizeString = c.getString(c.getColumnIndex("sizeString"));
                IntelligencePlayAudioInfo.setSizeString(sizeString);
                // sizelong is read as a long, matching the numeric storage its affinity gives it.
                long sizelong = c.getLong(c.getColumnIndex("sizelong"));
                IntelligencePlayAudioInfo.setSizeLong(sizelong);

                list.add(IntelligencePlayAudioInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取绑定设备列表
     * 
     * @param userid
     *            用户id
     * @return 绑定设备列表
     */
    public List<UserBondingRobotInfo> getlocalDeviceList(String userid) {
        // Filters on userid only, so the list covers every device bound to that user. user_sid and
        // userid are not copied.
        List<UserBondingRobotInfo> list = new ArrayList<UserBondingRobotInfo>();
        String selectsql = "select * from " + DeviceListTable + " where  userid = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid));
        if (c != null) {
            while (c.moveToNext()) {
                UserBondingRobotInfo bondingRobotInfo = new UserBondingRobotInfo();
                String name = c.getString(c.getColumnIndex("name"));
                bondingRobotInfo.setName(name);
                String devicesn = c.getString(c.getColumnIndex("devicesn"));
                bondingRobotInfo.setDevicesn(devicesn);
                String role_name = c.getString(c.getColumnIndex("role_name"));
                bondingRobotInfo.setRole_name(role_name);
                String robotip = c.getString(c.getColumnIndex("robotip"));
                bondingRobotInfo.setRobotip(robotip);
                String state = c.getString(c.getColumnIndex("state"));
                bondingRobotInfo.setState(state);

                list.add(bondingRobotInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取家庭信息列表信息
     * 
     * @return 家庭信息列表信息
     */
    public List<UserList> getlocalFamilyList(String userid, String devicesn) {
        // Returns every family row for the user and device pair, including duplicates left by
        // repeated inserts.
        List<UserList> list = new ArrayList<UserList>();
        String selectsql = "select * from " + FamilyListTable + " where  userid = ? and devicesn = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                UserList userList = new UserList();
                String call = c.getString(c.getColumnIndex("call"));
                userList.setCall(call);
                String user_name = c.getString(c.getColumnIndex("user_name"));
                userList.setUser_name(user_name);
                String family_user_id = c.getString(c.getColumnIndex("family_user_id"));
                // The stored family_user_id becomes the user id of each UserList entry, and the
                // owner's userid is not copied.
                userList.setUser_id(family_user_id);
                String role_name = c.getString(c.getColumnIndex("role_name"));
                userList.setRole_name(role_name);
                String face_picture_url = c.getString(c.getColumnIndex("face_picture_url"));
                userList.setFace_picture_url(face_picture_url);
                String local_picture_path = c.getString(c.getColumnIndex("local_picture_path"));
                userList.setLocal_picture_path(local_picture_path);
                String device_sid = c.getString(c.getColumnIndex("device_sid"));
                userList.setDevice_sid(device_sid);
                int sex = c.getInt(c.getColumnIndex("sex"));
                userList.setSex(sex);

                list.add(userList);
            }
            c.close();
        }
        return list;
    }
    
    
    /**
     * 获取保存设备的宝宝信息
     * @param userid 用户id
     * @param devicesn 设备id
     * @return 设备的宝宝信息
     */
    public BabyInfo getBabyInfo(String userid, String devicesn) {
        // Returns null when no row matches. With several matching rows, each pass builds a new
        // object, so the last row read is the one returned.
        BabyInfo babyInfo = null;
        String selectsql = "select * from " + BabyInfoTable + " where  userid = ? and devicesn = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                // A new object per row means fields from an earlier row never leak into the
                // returned one.
                babyInfo = new BabyInfo();
                String face_picture_url = c.getString(c.getColumnIndex("face_picture_url"));
                babyInfo.setFace_picture_url(face_picture_url);
                String local_picture_url = c.getString(c.getColumnIndex("local_picture_url"));
                babyInfo.setLocal_picture_url(local_picture_url);
                String name = c.getString(c.getColumnIndex("name"));
                babyInfo.setName(name);
                int sex = c.getInt(c.getColumnIndex("sex"));
                babyInfo.setSex(sex);
                int age = c.getInt(c.getColumnIndex("age"));
                babyInfo.setAge(age);
            }
            c.close();
        }
        return babyInfo;
    }

    /**
     * 获取保存设备信息
     * 
     * @return 指定的设备信息
     */
    public RobotInfo getRobotInfo(String userid, String devicesn) {
        // Same null-or-last-row rule as getBabyInfo. With the upsert in insertRobotInfotable, one
        // row per pair is expected.
        RobotInfo robotInfo = null;
        String selectsql = "select * from " + RobotInfoTable + " where  userid = ? and devicesn = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                robotInfo = new RobotInfo();
                String name = c.getString(c.getColumnIndex("name"));
                robotInfo.setName(name);
                String voice_type_name = c.getString(c.getColumnIndex("voice_type_name"));
                robotInfo.setVoice_type_name(voice_type_name);
                String voice_type_code = c.getString(c.getColumnIndex("voice_type_code"));
                robotInfo.setVoice_type_code(voice_type_code);
                String step_type_name = c.getString(c.getColumnIndex("step_type_name"));
                robotInfo.setStep_type_name(step_type_name);
                String step_type_code = c.getString(c.getColumnIndex("step_type_code"));
                robotInfo.setStep_type_code(step_type_code);
                String birthplace = c.getString(c.getColumnIndex("birthplace"));
                robotInfo.setBirthplace(birthplace);
                String height = c.getString(c.getColumnIndex("height"));
                robotInfo.setHeight(height);
                String weight = c.getString(c.getColumnIndex("weight"));
                robotInfo.setWeight(weight);
                String nature = c.getString(c.getColumnIndex("nature"));
                robotInfo.setNature(nature);
                String tag = c.getString(c.getColumnIndex("tag"));
                robotInfo.setTag(tag);
            }
            c.close();
        }
        return robotInfo;
    }

    /**
     * 获取指定设备速度发音设置
     * 
     * @return 速度发音设置
     */
    public List<SoundAndSpeed> getRobotSpeed(String userid, String devicesn) {
        // Only param_code and param_value are copied, so param_type and param_name stored by the
        // insert are not returned.
        List<SoundAndSpeed> list = new ArrayList<SoundAndSpeed>();
        String selectsql = "select * from " + RobotSpeedTable + " where  userid = ? and devicesn = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                SoundAndSpeed soundAndSpeed = new SoundAndSpeed();
                String param_value = c.getString(c.getColumnIndex("param_value"));
                soundAndSpeed.setParam_value(param_value);
                String param_code = c.getString(c.getColumnIndex("param_code"));
                soundAndSpeed.setParam_code(param_code);

                list.add(soundAndSpeed);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取指定设备音量设置
     * 
     * @return 音量设置
     */
    public List<SoundAndSpeed> getRobotSound(String userid, String devicesn) {
        // Mirror of getRobotSpeed over RobotSound, with the same two copied columns.
        List<SoundAndSpeed> list = new ArrayList<SoundAndSpeed>();
        String selectsql = "select * from " + RobotSoundTable + " where  userid = ? and devicesn = ? ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                SoundAndSpeed soundAndSpeed = new SoundAndSpeed();
                String param_value = c.getString(c.getColumnIndex("param_value"));
                soundAndSpeed.setParam_value(param_value);
                String param_code = c.getString(c.getColumnIndex("param_code"));
                soundAndSpeed.setParam_code(param_code);

                list.add(soundAndSpeed);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取指定的本地图片列表
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param state
     *            上传状态
     * @return 指定图片列表
     */
    public List<PictureDetailInfo> getLocalPictureInfoList(String userid, String devicesn, int state) {
        // Filters by upload state and orders by taketime descending. taketime is varchar, so the
        // order is by text: "9" comes before "10". Newest-first order holds only when values share
        // a fixed-width format.
        List<PictureDetailInfo> list = new ArrayList<PictureDetailInfo>();
        String selectsql = "select * from " + LocalPictureInfoTable + " where  userid = ? and devicesn = ?"
                + " and state = ? order by taketime DESC ";
        // state is bound as text, and the integer affinity of the column makes "1" match a stored
        // 1.
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, state));
        if (c != null) {
            while (c.moveToNext()) {
                PictureDetailInfo pictureDetailInfo = new PictureDetailInfo();
                String file_name = c.getString(c.getColumnIndex("file_name"));
                pictureDetailInfo.setFile_name(file_name);
                String url = c.getString(c.getColumnIndex("url"));
                pictureDetailInfo.setUrl(url);
                String local_path = c.getString(c.getColumnIndex("local_path"));
                pictureDetailInfo.setLocal_path(local_path);
                // The row's userid and username are exposed as the taker id and taker name. The
                // state column is not copied, since the filter already fixes it.
                String takerid = c.getString(c.getColumnIndex("userid"));
                pictureDetailInfo.setTakerid(takerid);
                String takername = c.getString(c.getColumnIndex("username"));
                pictureDetailInfo.setTakername(takername);
                String taketime = c.getString(c.getColumnIndex("taketime"));
                pictureDetailInfo.setTaketime(taketime);
                String device_sid = c.getString(c.getColumnIndex("device_sid"));
                pictureDetailInfo.setDevice_sid(device_sid);

                list.add(pictureDetailInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取指定的本地视频列表
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param state
     *            上传状态
     * @return 指定视频列表
     */
    public List<VedioDetailInfo> getLocalVedioInfoList(String userid, String devicesn, int state) {
        // Same filter and text ordering as the local-picture list, but each result also carries
        // videotime and state.
        List<VedioDetailInfo> list = new ArrayList<VedioDetailInfo>();
        String selectsql = "select * from " + LocalVedioInfoTable + " where  userid = ? and devicesn = ?"
                + " and state = ? order by taketime DESC";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, state));
        if (c != null) {
            while (c.moveToNext()) {
                VedioDetailInfo vedioDetailInfo = new VedioDetailInfo();
                String file_name = c.getString(c.getColumnIndex("file_name"));
                vedioDetailInfo.setFile_name(file_name);
                String url = c.getString(c.getColumnIndex("url"));
                vedioDetailInfo.setUrl(url);
                String local_path = c.getString(c.getColumnIndex("local_path"));
                vedioDetailInfo.setLocal_path(local_path);
                String takerid = c.getString(c.getColumnIndex("userid"));
                vedioDetailInfo.setTakerid(takerid);
                String takername = c.getString(c.getColumnIndex("username"));
                vedioDetailInfo.setTakername(takername);
                String taketime = c.getString(c.getColumnIndex("taketime"));
                vedioDetailInfo.setTaketime(taketime);
                String device_sid = c.getString(c.getColumnIndex("device_sid"));
                vedioDetailInfo.setDevice_sid(device_sid);
                String videotime = c.getString(c.getColumnIndex("videotime"));
                vedioDetailInfo.setVideotime(videotime);
                // The state is copied even though the query already fixed it, so objects from both
                // video list methods look alike.
                int states = c.getInt(c.getColumnIndex("state"));
                vedioDetailInfo.setState(states);
                list.add(vedioDetailInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取所有本地视频列表
     * 
     * @return 所有本地视频列表
     */
    public List<VedioDetailInfo> getAllLocalVedioInfoList() {
        // No filter and no ordering, so rows of every user and device come back in SQLite's own
        // order.
        List<VedioDetailInfo> list = new ArrayList<VedioDetailInfo>();
        String selectsql = "select * from " + LocalVedioInfoTable;
        // Null selection arguments are accepted because the statement has no placeholders.
        Cursor c = db.rawQuery(selectsql, null);
        if (c != null) {
            while (c.moveToNext()) {
                VedioDetailInfo vedioDetailInfo = new VedioDetailInfo();
                String file_name = c.getString(c.getColumnIndex("file_name"));
                vedioDetailInfo.setFile_name(file_name);
                String url = c.getString(c.getColumnIndex("url"));
                vedioDetailInfo.setUrl(url);
                String local_path = c.getString(c.getColumnIndex("local_path"));
                vedioDetailInfo.setLocal_path(local_path);
                String takerid = c.getString(c.getColumnIndex("userid"));
                vedioDetailInfo.setTakerid(takerid);
                String takername = c.getString(c.getColumnIndex("username"));
                vedioDetailInfo.setTakername(takername);
                String taketime = c.getString(c.getColumnIndex("taketime"));
                vedioDetailInfo.setTaketime(taketime);
                String device_sid = c.getString(c.getColumnIndex("device_sid"));
                vedioDetailInfo.setDevice_sid(device_sid);
                String videotime = c.getString(c.getColumnIndex("videotime"));
                vedioDetailInfo.setVideotime(videotime);
                int states = c.getInt(c.getColumnIndex("state"));
                vedioDetailInfo.setState(states);
                list.add(vedioDetailInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取指定的云端相册列表
     * 
     * @return 云端相册列表
     */
    public List<PictureDetailInfo> getPictureInfoList(String userid, String devicesn) {
        // Cloud pictures of one user and device pair, newest first by text order of taketime. Each
        // result includes small_url.
        List<PictureDetailInfo> list = new ArrayList<PictureDetailInfo>();
        String selectsql = "select * from " + PictureInfoTable + " where  userid = ? and devicesn = ?"
                + " order by taketime DESC ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                PictureDetailInfo pictureDetailInfo = new PictureDetailInfo();
                String file_name = c.getString(c.getColumnIndex("file_name"));
                pictureDetailInfo.setFile_name(file_name);
                String url = c.getString(c.getColumnIndex("url"));
                pictureDetailInfo.setUrl(url);
                String local_path = c.getString(c.getColumnIndex("local_path"));
                pictureDetailInfo.setLocal_path(local_path);
                String takerid = c.getString(c.getColumnIndex("userid"));
                pictureDetailInfo.setTakerid(takerid);
                String takername = c.getString(c.getColumnIndex("username"));
                pictureDetailInfo.setTakername(takername);
                String taketime = c.getString(c.getColumnIndex("taketime"));
                pictureDetailInfo.setTaketime(taketime);
                String device_sid = c.getString(c.getColumnIndex("device_sid"));
                pictureDetailInfo.setDevice_sid(device_sid);
                String small_url = c.getString(c.getColumnIndex("small_url"));
                pictureDetailInfo.setSmall_url(small_url);

                list.add(pictureDetailInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取指定的云端视频列表
     * 
     * @return 云端视频列表
     */
    public List<VedioDetailInfo> getVedioInfoList(String userid, String devicesn) {
        // Cloud videos ordered like the picture list. big_url is stored by insertVedioInfotable
        // but not read here.
        List<VedioDetailInfo> list = new ArrayList<VedioDetailInfo>();
        String selectsql = "select * from " + VedioInfoTable + " where  userid = ? and devicesn = ?"
                + " order by taketime DESC ";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn));
        if (c != null) {
            while (c.moveToNext()) {
                VedioDetailInfo vedioDetailInfo = new VedioDetailInfo();
                String file_name = c.getString(c.getColumnIndex("file_name"));
                vedioDetailInfo.setFile_name(file_name);
                String url = c.getString(c.getColumnIndex("url"));
                vedioDetailInfo.setUrl(url);
                String local_path = c.getString(c.getColumnIndex("local_path"));
                vedioDetailInfo.setLocal_path(local_path);
                String takerid = c.getString(c.getColumnIndex("userid"));
                vedioDetailInfo.setTakerid(takerid);
                String takername = c.getString(c.getColumnIndex("username"));
                vedioDetailInfo.setTakername(takername);
                String taketime = c.getString(c.getColumnIndex("taketime"));
                vedioDetailInfo.setTaketime(taketime);
                String device_sid = c.getString(c.getColumnIndex("device_sid"));
                vedioDetailInfo.setDevice_sid(device_sid);
                String small_url = c.getString(c.getColumnIndex("small_url"));
                vedioDetailInfo.setSmall_url(small_url);
                String videotime = c.getString(c.getColumnIndex("videotime"));
                vedioDetailInfo.setVideotime(videotime);
                list.add(vedioDetailInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * 获取指定图片本地地址
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param taketime
     *            图片拍照时间
     * @return 图片本地地址
     */
    public String getPicturelocal_path(String userid, String devicesn, String taketime) {
        // Uses taketime as a lookup key. Returns null when nothing matches, and when several rows
        // match, the loop keeps the last path read.
        String local = null;
        String selectsql = "select * from " + LocalPictureInfoTable + " where  userid = ? and devicesn = ?"
                + " and taketime = ?";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, taketime));
        if (c != null) {
            while (c.moveToNext()) {
                local = c.getString(c.getColumnIndex("local_path"));
            }
            c.close();
        }
        return local;
    }

    /**
     * 获取指定视频本地地址
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param taketime
     *            视频拍摄时间
     * @return 视频本地地址
     */
    public String getVediolocal_path(String userid, String devicesn, String taketime) {
        // Same lookup as for pictures, against the local-video table. It too returns null or the
        // last matching path.
        String local = null;
        String selectsql = "select * from " + LocalVedioInfoTable + " where  userid = ? and devicesn = ?"
                + " and taketime = ?";
        Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, taketime));
        if (c != null) {
            while (c.moveToNext()) {
                local = c.getString(c.getColumnIndex("local_path"));
            }
            c.close();
        }
        return local;
    }

    /**
     * 删除音频表资源
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param fileid
     *            文件id
     */
    public void deleteAudiotable(String userid, String devicesn, String fileid) {
        // Removes every audio row of one file for the user and device pair. deleteAssignAudiotable
        // removes a single entry instead.
        try {
            String selectsql = " delete from " + AudioInfoTable + " where  devicesn = ? and fileid = ?"
                    + " and userid = ? ";
            db.execSQL(selectsql, toArgs(devicesn, fileid, userid));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除音频表指定音频信息
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param fileid
     *            文件id
     * @param id
     *            音频id
     */
    public void deleteAssignAudiotable(String userid, String devicesn, String fileid, String id) {
        // Adds id to the key, so at most the rows of one audio entry are removed.
        try {
            String selectsql = " delete from " + AudioInfoTable + " where  devicesn = ? and fileid = ?"
                    + " and userid = ? and id = ?";
            db.execSQL(selectsql, toArgs(devicesn, fileid, userid, id));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除绑定设备信息
     * 
     * @param userid
     *            用户id
     */
    public void deleteDevicetable(String userid) {
        // Clears every device row of the user at once, across all devices.
        try {
            String selectsql = " delete from " + DeviceListTable + " where userid = ? ";
            db.execSQL(selectsql, toArgs(userid));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除文档，文本等列表表信息
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deletedocumentListtable(String userid, String devicesn) {
        // Deletes every document row of the user and device pair, whatever its Fileid or type.
        try {
            String selectsql = " delete from " + documentListtable + " where Userid = ? and deviceID = ?"
                    + "  ";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除记录列表表信息
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deleteRecordListtable(String userid, String devicesn) {
        // Clears every record row of the pair, across all types.
        try {
            String selectsql = " delete from " + RecordListtable + " where Userid = ? and deviceID = ?"
                    + "  ";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除亲情列表
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deleteFamilytable(String userid, String devicesn) {
        // The only way this class removes family rows. It is needed before re-adding a list,
        // because insertFamilyListtable appends.
        try {
            String selectsql = " delete from " + FamilyListTable + " where userid = ? and devicesn = ?";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除每台设备的速度发音设置
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deleteRobotSpeedtable(String userid, String devicesn) {
        // Removes every speed parameter of the pair. getRobotSpeed then returns an empty list
        // until new rows are saved.
        try {
            String selectsql = " delete from " + RobotSpeedTable + " where userid = ? and devicesn = ?";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除每台设备的音量设置
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deleteRobotSoundtable(String userid, String devicesn) {
        // Same as the speed delete, applied to RobotSound.
        try {
            String selectsql = " delete from " + RobotSoundTable + " where userid = ? and devicesn = ?";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 刪除本地图片
     * 
     * @param local_path
     *            本地地址
     */
    public void deletelocalPicture(String local_path) {
        // Keyed on local_path alone, so matching rows of any user or device are removed.
        try {
            String selectsql = " delete from " + LocalPictureInfoTable + " where local_path = ? ";
            db.execSQL(selectsql, toArgs(local_path));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 刪除本地视频
     * 
     * @param local_path
     *            本地视频地址
     */
    public void deleteLocalVedio(String local_path) {
        // Also keyed on path only. Because the local-video insert appends, every duplicate with
        // this path goes at once.
        try {
            String selectsql = " delete from " + LocalVedioInfoTable + " where local_path = ? ";
            db.execSQL(selectsql, toArgs(local_path));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除指定设备所有图片
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deletePicture(String userid, String devicesn) {
        // Clears the whole cloud picture set of one user and device pair.
        try {
            String selectsql = " delete from " + PictureInfoTable + " where userid = ? and devicesn = ?";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 删除指定设备所有视频
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     */
    public void deleteVedio(String userid, String devicesn) {
        // Clears the whole cloud video set of one user and device pair.
        try {
            String selectsql = " delete from " + VedioInfoTable + " where userid = ? and devicesn = ?";
            db.execSQL(selectsql, toArgs(userid, devicesn));
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 更新本地图片上传状态
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param local_path
     *            本地地址
     * @param state
     *            状态
     */
    public void updataLocalPictureInfoTable(String userid, String devicesn, String local_path, int state) {
        // Changes only the upload state of an existing row and never inserts. When no row matches
        // the user, device and path, nothing is written and no error is logged.
        try {
            String selectsql = " select * from " + LocalPictureInfoTable + " where userid=? and devicesn = ?"
                    + " and local_path = ? ";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, local_path));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + LocalPictureInfoTable + " set state = ? where userid=?"
                        + " and devicesn = ? and local_path = ? ";
                // state is bound as text and stored as an integer through column affinity. The key
                // values follow it in WHERE order.
                db.execSQL(sql, toArgs(state, userid, devicesn, local_path));
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

    /**
     * 更新本地视频上传状态
     * 
     * @param userid
     *            用户id
     * @param devicesn
     *            设备id
     * @param local_path
     *            本地视频地址
     * @param state
     *            状态
     */
    public void updataLocalVideoInfoTable(String userid, String devicesn, String local_path, int state) {
        // Video counterpart of the picture state update. Since the video insert may store
        // duplicates, every row sharing the path gets the new state.
        try {
            String selectsql = " select * from " + LocalVedioInfoTable + " where userid=? and devicesn = ?"
                    + " and local_path = ? ";
            Cursor c = db.rawQuery(selectsql, toArgs(userid, devicesn, local_path));
            if (c.moveToFirst()) {
                c.close();
                String sql = "update " + LocalVedioInfoTable + " set state = ? where userid=?"
                        + " and devicesn = ? and local_path = ? ";
                // Four values: the new state first, then the three keys of the WHERE clause.
                db.execSQL(sql, toArgs(state, userid, devicesn, local_path));
            }
        } catch (Exception e) {
            Log.e("数据库操作错误", "数据库操作异常");
            e.printStackTrace();
        }
    }

}
