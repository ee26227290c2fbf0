/*
 * A list-shaped reply built on BaseReply that holds a List<T> in its data field and converts to
 * and from JSON with Gson. The element type is passed as a Class and wrapped in a hand-built
 * ParameterizedType, so Gson knows what each element is even though generics are erased at
 * runtime. The nested classes are the element shapes, such as addresses, orders, point records,
 * products and groups.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 统一返回对象(列表)
 */
public class CommonListReply<T> extends BaseReply implements Serializable {

    /**
     * Gson maps fields by name, so this reads the JSON key "data", whatever the getData_list and
     * setData_list accessors are called.
     */
    private List<T> data;


    public List<T> getData_list() {
        return data;
    }

    public void setData_list(List<T> data) {
        this.data = data;
    }


    /**
     * Builds the type CommonListReply<clazz>, so each element of "data" is parsed as clazz, for
     * example List<GroupList> when clazz is GroupList. The return type is raw, so the caller must
     * cast it.
     */
    public static CommonListReply fromJson(String value, Class clazz) {
        return new Gson().fromJson(value, type(CommonListReply.class, clazz));
    }


    /**
     * Uses the same type as fromJson, so a reply written here with the same clazz can be read back
     * by fromJson.
     */
    public String toJson(Class<T> clazz) {
        return new Gson().toJson(this, type(CommonListReply.class, clazz));
    }

    /**
     * The returned type has raw as its class and args as its type arguments. The owner is null
     * because CommonListReply is a top-level class.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 用户地址表
     */
    public class ShipAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        public String addrId;
        public String acceptName;//收货人
        public String mobile;//收货人手机号码
        public String province;
        public String city;
        public String area;
        public String userId;
        public String address;//收货地址
        public String areaFullName;
        /**
         * Gson also reads and writes this field. It stays false when nothing sets it.
         */
        public boolean isChecked = false;
        /**
         * JSON uses the key "default", which is a Java keyword, so the annotation maps that key
         * onto is_default.
         */
        @SerializedName("default")
        public String is_default;

    }

    public class OrderDetail {
        public String orderId;
        public String distributionStatus;
        public String userId;
        public String type;
        public String createTime;
        public String point;
        public String payType;
        public List<GoodsList> goodsList;

        public class GoodsList {
            public String goodsName;
            public String img;
            public String goodsId;
            public String count;
            public String point;
            public String sellPrice;
        }
    }

    //积分记录列表
    public class IntegralRecord {
        public String point_value;
        public String atime;
        public String type;
        public String prompt;

    }


    public class MallConsumableProducts implements Serializable {
        private static final long serialVersionUID = 1L;
        public String point;
        public String sellPrice;
        public String goodsName;
        public String img;
        public String exchangeId;
        public String goodsId;
        public String status;
        public String store;

    }

    public class GroupList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String groupName;
        public int minExp;
        public int maxExp;
        public String id;
    }
}
