package com.galvetor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvetor.jfr.MyApplication;

/**
 * @Description: 数据存储的缓存类
 */
public class MyPreference {


    /**
     * 保存数据到共享区域
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     * @param value     存放字段的值
     */
    public void saveData(String prename, String key, String value) {
        // Every call looks the file up again through the application context, so these helpers
        // only work once the application object exists.
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mPedit = mPre.edit();
        // A null value is passed through; for a String the framework treats putString(key, null)
        // as removing the key.
        mPedit.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the file is on disk;
        // its boolean result is ignored here.
        mPedit.commit();
    }

    /**
     * 保存数据到共享区域
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     * @param value     存放字段的值
     */
    public void saveData(String prename, String key, float value) {
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mPedit = mPre.edit();
        mPedit.putFloat(key, value);
        mPedit.commit();
    }

    /**
     * 保存数据到共享区域
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     * @param value     存放字段的值
     */
    public void saveData(String prename, String key, long value) {
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mPedit = mPre.edit();
        mPedit.putLong(key, value);
        mPedit.commit();
    }

    /**
     * 保存数据到共享区域
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     * @param value     存放字段的值
     */
    public void saveData(String prename, String key, boolean value) {
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mPedit = mPre.edit();
        mPedit.putBoolean(key, value);
        mPedit.commit();
    }

    /**
     * 保存数据到共享区域
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     * @param value     存放字段的值
     */
    public void saveData(String prename, String key, int value) {
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mPedit = mPre.edit();
        mPedit.putInt(key, value);
        mPedit.commit();
    }

    /**
     * 从共享区域中读取数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     */
    public String readData(String prename, String key) {
        // Unlike readStringData, a missing key gives null here, so callers must check for null.
        return MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE).getString(key
                , null);
    }

    /**
     * 读取数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     */
    public boolean readBooleanData(String prename, String key) {
        // Same as the three-argument overload with a default of false.
        return MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE).getBoolean(key,
                false);
    }

    /**
     * 读取布尔类型数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     * @param defalut   默认值
     */
    public boolean readBooleanData(String prename, String key, boolean defalut) {
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE);
        // If the key holds a value of another type, getBoolean throws ClassCastException rather
        // than returning the default.
        return mPre.getBoolean(key, defalut);
    }


    /**
     * 读取字符串数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     */
    public String readStringData(String prename, String key) {
        // A missing key gives "" here, so an absent value cannot be told apart from a stored empty
        // string.
        return MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE).getString(key,
                "");
    }

    /**
     * 读取float数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     */
    public float readFloat(String prename, String key) {
        // A missing key reads as 0.0f, the same as a stored zero.
        return MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE).getFloat(key
                , 0.0f);
    }

    /**
     * 读取long数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     */
    public long readLongData(String prename, String key) {
        // A missing key reads as 0, the same as a stored zero; the stored type must be long, not
        // int.
        return MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE).getLong(key
                , 0);
    }

    /**
     * 读取整型数据
     *
     * @param prename   偏好文件名
     * @param key       存放的字段
     */
    public int readIntData(String prename, String key) {
        // A missing key reads as 0; a key saved through the long or float overload makes this
        // throw ClassCastException.
        return MyApplication.getInstance().getSharedPreferences(prename, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * 删除数据
     *
     * @param prename   偏好文件名
     * @param key       字段名
     */
    public void removeKryFromPreference(String prename, String key) {
        SharedPreferences mPre = MyApplication.getInstance().getSharedPreferences(prename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mPedit = mPre.edit();
        // Removing a key that is not present leaves the file unchanged.
        mPedit.remove(key);
        mPedit.commit();
    }
}
