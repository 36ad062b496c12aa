package com.dallatro.adserving.report.request.model;

import com.dallatro.adserving.report.request.model.base.BaseMsg;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * One message for the report server: its type, the build's adsense id, the common device and
 * project block (BaseMsg) and a type-specific body. It goes out as JSON text, signed with the MD5
 * of that text.
 */
public class ReportMsg {

    private int msgType;
    private int adsenseId;
    private long createTime = System.currentTimeMillis();
    private BaseMsg baseMsg;
    private Object body;

    public ReportMsg setMsgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public ReportMsg setAdsenseId(int adsenseId) {
        this.adsenseId = adsenseId;
        return this;
    }

    public ReportMsg setBaseMsg(BaseMsg baseMsg) {
        this.baseMsg = baseMsg;
        return this;
    }

    public ReportMsg setBody(Object body) {
        this.body = body;
        return this;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public BaseMsg getBaseMsg() {
        return baseMsg;
    }

    /**
     * The type's name without its "Type" suffix, e.g. "DeviceActivateMsg".
     */
    public String getMsgName() {
        String name = MsgType.values()[msgType].name();
        return name.substring(0, name.length() - "Type".length());
    }

    public String getUnsignedMsg() {
        return toJson(this).toString();
    }

    public String getSignedMsg() {
        String unsignedMsg = getUnsignedMsg();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(unsignedMsg.getBytes("UTF-8"));
            return new JSONObject()
                    .put("msg", unsignedMsg)
                    .put("sign", String.format("%032x", new BigInteger(1, digest)))
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The instance fields of a message part as JSON; parts that are not plain values are nested.
     */
    public static JSONObject toJson(Object source) {
        try {
            JSONObject json = new JSONObject();
            for (Field field : source.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object value = field.get(source);
                if (value != null && !(value instanceof String || value instanceof Number
                        || value instanceof Boolean || value instanceof JSONObject)) {
                    value = toJson(value);
                }
                json.put(field.getName(), value);
            }
            return json;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The reverse of toJson: sets target's fields from json. A body, whose type is not known
     * here, stays a JSONObject, which toJson writes back unchanged.
     */
    public static <T> T fromJson(JSONObject json, T target) {
        try {
            for (Field field : target.getClass().getDeclaredFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) continue;
                field.setAccessible(true);
                Class<?> type = field.getType();
                Object value = json.get(name);
                if (type == int.class) value = json.getInt(name);
                else if (type == long.class) value = json.getLong(name);
                else if (type == String.class) value = json.getString(name);
                else if (type != Object.class) value = fromJson((JSONObject) value, type.getDeclaredConstructor().newInstance());
                field.set(target, value);
            }
            return target;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
