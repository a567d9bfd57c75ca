/*
 * Holds one server reply (error code, message and typed data) and builds it from JSON with Gson.
 * The static factories differ only in the type they hand to Gson: the raw class,
 * BaseResult_New<T>, or BaseResult_New<List<T>>. The generic forms are built as reflective
 * parameterized types, so Gson knows the data's element type at run time. Each factory returns
 * null when Gson throws JsonSyntaxException, and lets other exceptions propagate.
 */
package org.lanvavo.dingwork.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

public class BaseResult_New<T> {
    private int errcode;
    private String msg;// 失败时返回具体原因
    private T data;// 返回数据

    /**
     * Gson is given the raw class, so it has no type for data and fills it with its generic maps,
     * lists, strings and numbers.
     */
    public static BaseResult_New fromJsonObject(String json) {
        BaseResult_New result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, BaseResult_New.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> BaseResult_New<T> fromJsonObject(String json, Class<T> claz) {
        BaseResult_New<T> result = null;
        try {
            ParameterizedTypeImpl type = new ParameterizedTypeImpl(BaseResult_New.class, new Class[]{claz});
            result = new Gson().fromJson(new StringReader(json), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: with claz set to Foo.class, the type built is BaseResult_New<List<Foo>>, so a JSON
     * data array becomes a List of Foo objects rather than a list of maps.
     */
    public static <T> BaseResult_New<List<T>> fromJsonArray(String json, Class<T> claz) {
        BaseResult_New<List<T>> result = null;
        try {
            Type elePtype = new ParameterizedTypeImpl(List.class, new Class[]{claz});//生成List<T> 中的 List<T>
            Type type = new ParameterizedTypeImpl(BaseResult_New.class, new Type[]{elePtype});//根据List<T>生成完整的Result<List<T>>
            result = new Gson().fromJson(new StringReader(json), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
