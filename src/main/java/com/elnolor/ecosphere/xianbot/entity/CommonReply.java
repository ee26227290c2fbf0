/*
 * The single-object counterpart of the list reply: it adds to BaseReply one data value of type T,
 * plus a token and a CleanContinuedTime string. It is read and written through Gson using a
 * hand-built ParameterizedType, so data is parsed as the Class the caller gives. The nested
 * classes are the shapes data can take. Two of them, Getmemberbasic and FamilyInfo, add a shallow
 * clone, which works field by field because every field is a String, together with matching equals
 * and hashCode. That lets an edited copy be compared with the original.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 统一返回对象
 */
public class CommonReply<T> extends BaseReply {
    /**
     * Filled by Gson from the JSON key "data" with the type given to fromJson. It stays null if
     * the key is absent.
     */
    private T data;
    /**
     * The capital first letter matters: Gson matches the JSON key "CleanContinuedTime" exactly.
     */
    private String CleanContinuedTime;


    private String token;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getCleanContinuedTime() {
        return CleanContinuedTime;
    }


    public String getToken() {
        return token;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public void setCleanContinuedTime(String cleanContinuedTime) {
        this.CleanContinuedTime = cleanContinuedTime;
    }

    /**
     * Parses value as CommonReply<clazz>, for example CommonReply<BindMobile>, so getData returns
     * that class. The result is raw, so the caller must cast it.
     */
    public static CommonReply fromJson(String value, Class clazz) {
        return new Gson().fromJson(value, type(CommonReply.class, clazz));
    }


    /**
     * Serializes this reply with the same parameterized type that fromJson reads, so passing the
     * same clazz round-trips the data field.
     */
    public String toJson(Class<T> clazz) {
        return new Gson().toJson(this, type(CommonReply.class, clazz));
    }

    /**
     * Returns a type whose raw class is raw and whose type arguments are args. The owner is null
     * because CommonReply is top-level.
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


    public class MobileIsExist {

        public int exist;// 0手机不存在,1手机存在

    }

    public class BindMobile {
        public String userId;
    }

    public class Getuserinfo {
        public String platname;
        /**
         * Declared as Object, so Gson fills it with whatever JSON shape arrives: a number becomes
         * a Double and an object becomes a map.
         */
        public Object point_add;
        public String exp;
        public String resourceId;
        public String level;
        public String usernameChanged;
        public String password;
        public String userName;
        public String point;
        public int signed;
        public String mobile;
        public String userId;
        public String email;
    }

    /**
     * 个人资料userinfo
     */
    public class Getmemberbasic implements Serializable, Cloneable {

        private static final long serialVersionUID = 1L;
        public String trueName;    //名称（昵称）
        public String sex;        //性别
        public String birthday;    //生日
        public String email;    //电子邮箱地址
        public String userId;    //用户id
        public String province = "0";    //省份,默认为0
        public String city = "0";        //城市，默认为0
        public String area = "0";        //地区，默认为0
        public String contactAddr = "0";//联系地址，默认为0

        /**
         * Object.clone copies field references, which works as an independent copy here because
         * every field is an immutable String.
         */
        @Override
        public Getmemberbasic clone() throws CloneNotSupportedException {
            return (Getmemberbasic) super.clone();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((area == null) ? 0 : area.hashCode());
            result = prime * result
                    + ((birthday == null) ? 0 : birthday.hashCode());
            result = prime * result + ((city == null) ? 0 : city.hashCode());
            result = prime * result
                    + ((contactAddr == null) ? 0 : contactAddr.hashCode());
            result = prime * result + ((email == null) ? 0 : email.hashCode());
            result = prime * result
                    + ((province == null) ? 0 : province.hashCode());
            result = prime * result + ((sex == null) ? 0 : sex.hashCode());
            result = prime * result
                    + ((trueName == null) ? 0 : trueName.hashCode());
            result = prime * result + ((userId == null) ? 0 : userId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Getmemberbasic other = (Getmemberbasic) obj;
            if (area == null) {
                if (other.area != null)
                    return false;
            } else if (!area.equals(other.area))
                return false;
            if (birthday == null) {
                if (other.birthday != null)
                    return false;
            } else if (!birthday.equals(other.birthday))
                return false;
            if (city == null) {
                if (other.city != null)
                    return false;
            } else if (!city.equals(other.city))
                return false;
            if (contactAddr == null) {
                if (other.contactAddr != null)
                    return false;
            } else if (!contactAddr.equals(other.contactAddr))
                return false;
            if (email == null) {
                if (other.email != null)
                    return false;
            } else if (!email.equals(other.email))
                return false;
            if (province == null) {
                if (other.province != null)
                    return false;
            } else if (!province.equals(other.province))
                return false;
            if (sex == null) {
                if (other.sex != null)
                    return false;
            } else if (!sex.equals(other.sex))
                return false;
            if (trueName == null) {
                if (other.trueName != null)
                    return false;
            } else if (!trueName.equals(other.trueName))
                return false;
            if (userId == null) {
                if (other.userId != null)
                    return false;
            } else if (!userId.equals(other.userId))
                return false;
            return true;
        }
    }

    public class Getpassword {
        public String userId;
        public String passStr;
    }

    /**
     * 兑换商品详情
     */
    public class ProductDetail {
        public int exchangeId;
        public String status;
        public List<ImgList> imgList;
        public String content;
        public String sellPrice;
        public String point;
        public String goodsId;
        public String store;
        public String goodsName;

        public class ImgList {
            /**
             * This is the only constructor, so an ImgList must be given both an img and an
             * is_default value when made in code.
             */
            public ImgList(String img, int is_default) {
                this.img = img;
                this.is_default = is_default;
            }

            public String img;
            public int is_default;

        }
    }

    /**
     * 用户的家庭信息
     */
    public class FamilyInfo implements Cloneable {
        public String userId;
        public String familyArea;
        public String hasChild;
        public String hasPet;
        public String webTime;

        /**
         * The copy is shallow but independent, because all five fields are immutable Strings.
         */
        @Override
        public FamilyInfo clone() throws CloneNotSupportedException {
            return (FamilyInfo) super.clone();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((familyArea == null) ? 0 : familyArea.hashCode());
            result = prime * result + ((hasChild == null) ? 0 : hasChild.hashCode());
            result = prime * result + ((hasPet == null) ? 0 : hasPet.hashCode());
            result = prime * result + ((userId == null) ? 0 : userId.hashCode());
            result = prime * result + ((webTime == null) ? 0 : webTime.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            FamilyInfo other = (FamilyInfo) obj;
            if (familyArea == null) {
                if (other.familyArea != null)
                    return false;
            } else if (!familyArea.equals(other.familyArea))
                return false;
            if (hasChild == null) {
                if (other.hasChild != null)
                    return false;
            } else if (!hasChild.equals(other.hasChild))
                return false;
            if (hasPet == null) {
                if (other.hasPet != null)
                    return false;
            } else if (!hasPet.equals(other.hasPet))
                return false;
            if (userId == null) {
                if (other.userId != null)
                    return false;
            } else if (!userId.equals(other.userId))
                return false;
            if (webTime == null) {
                if (other.webTime != null)
                    return false;
            } else if (!webTime.equals(other.webTime))
                return false;
            return true;
        }
    }
}
