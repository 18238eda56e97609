/*
 * Parses server responses that share a fixed envelope of Result flag, MSG_CODE, Key and a Data
 * string. The output is a Result holder carrying an OK or FAIL code, a message from ErrorCodeUtils
 * and the decoded payload. Data is itself JSON text that a second Gson pass reads, either as one
 * object or as an array parsed element by element. Payload parse errors are caught and reported as
 * FAIL with ANALYZE_ERROR, while an unparseable envelope throws to the caller.
 */
package com.cylelio.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * json解析工具类
 */
public final class JsonUtils {
    public static final String ANALYZE_ERROR = "解析失败";

    private JsonUtils() {

    }

    /**
     * The envelope is parsed outside the try, so its errors propagate. A null or empty jsonStr
     * makes Gson return null, and reading envelope.msgCode then throws NullPointerException.
     */
    public static <T> Result<T> analyzeObjectJson(String jsonStr, Class<T> clazz) {
        Result<T> result = new Result<T>();
        ObjectJson envelope = parseJSON(jsonStr, ObjectJson.class);
        result.errorMsg = ErrorCodeUtils.judge(envelope.msgCode);
        // errorMsg is set before branching, so a failed response still carries the translated
        // MSG_CODE text; only a payload parse error overwrites it.
        if (envelope.result) {
            result.errorCode = Result.OK;
            try {
                // A null Data makes Gson return null, leaving data null with errorCode still OK.
                result.data = parseJSON(envelope.objData, clazz);
            } catch (Exception e) {
                result.errorCode = Result.FAIL;
                result.errorMsg = ANALYZE_ERROR;
            }
        } else {
            result.errorCode = Result.FAIL;
        }

        return result;
    }

    /**
     * 无Data字段的数据解析
     */
    public static <T> Result<T> analyzeEmptyDataJson(String jsonStr) {
        Result<T> result = new Result<T>();
        ObjectJson envelope = parseJSON(jsonStr, ObjectJson.class);
        result.errorMsg = ErrorCodeUtils.judge(envelope.msgCode);
        if (envelope.result) {
            result.errorCode = Result.OK;
        } else {
            result.errorCode = Result.FAIL;
        }

        return result;
    }

    /**
     * Uses the same envelope handling as analyzeObjectJson, but data becomes an ArrayList<T> built
     * one element at a time with clazz. No generic Type is needed, and the list is read back with
     * getDataList.
     */
    public static <T> Result<T> analyzeArrayJson(String jsonStr, Class<T> clazz) {
        Result<T> result = new Result<T>();
        ObjectJson envelope = parseJSON(jsonStr, ObjectJson.class);
        result.errorMsg = ErrorCodeUtils.judge(envelope.msgCode);
        if (envelope.result) {
            result.errorCode = Result.OK;
            String data = "";
            try {
                data = decode(envelope.objData);
                Log.e("data", data);
                // If Data holds an object such as {"a":1} instead of an array, getAsJsonArray
                // throws IllegalStateException, which the catch turns into FAIL.
                JsonArray array = new JsonParser().parse(data).getAsJsonArray();
                ArrayList<T> list = new ArrayList<T>();
                for (int i = 0; i < array.size(); i++) {
                    list.add(new Gson().fromJson(array.get(i), clazz));
                }
                result.data = list;
            } catch (Exception e) {
                result.errorCode = Result.FAIL;
                result.errorMsg = ANALYZE_ERROR;
            }
        } else {
            result.errorCode = Result.FAIL;
        }

        return result;
    }

    /**
     * Returns its input unchanged; the array path passes Data through it before parsing.
     */
    private static String decode(String objData) {
        return objData;
    }

    /**
     * Gson maps the capitalised server keys onto these fields. Keys absent from the JSON leave
     * defaults, so a missing Result reads as false and yields FAIL.
     */
    private static class ObjectJson {
        @SerializedName("Result")
        boolean result;
        @SerializedName("MSG_CODE")
        String msgCode;
        @SerializedName("Key")
        String key;
        @SerializedName("Data")
        String objData;
    }

    /**
     * data holds either a T or an ArrayList<T>, depending on which analyze method filled it. Both
     * getters cast unchecked, so calling the wrong one surfaces as a ClassCastException where the
     * caller uses the value.
     */
    public static class Result<T> {
        public static final int OK = 5596791; // 成功无错误
        public static final int FAIL = 5596792; // 错误code

        public int errorCode;
        public String errorMsg;
        public Object data;

        @SuppressWarnings("unchecked")
        public T getData() {
            return (T) data;
        }

        @SuppressWarnings("unchecked")
        public List<T> getDataList() {
            return (List<T>) data;
        }
    }

    /**
     * 使用泛型和反射解析一般object模板字符数据
     *
     * @param clazz json格式数据类型的普通对象类
     */
    public static <T> T parseJSON(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    /**
     * 使用泛型和反射解析object模板为ArrayList<T>的字符数据
     *
     * @param type    json数组数据类型的ArrayList对象
     */
    public static <T> T parseJSONArray(String jsonArr, Type type) {
        return new Gson().fromJson(jsonArr, type);
    }

}
