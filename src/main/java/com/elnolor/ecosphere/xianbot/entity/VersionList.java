/*
 * A list, ds, of server Version entries whose fields are all public strings. Each class provides a
 * toString that is only used for printing.
 */
package com.elnolor.ecosphere.xianbot.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器端版本信息对象
 * 
 */
public class VersionList {

    public List<Version> ds;

    public class Version implements Serializable {

        public String Guid;
        public String AppType;
        public String VersionNumber;
        public String VersionName;
        public String VersionUrl;
        public String VersionDesc;
        public String IsUpdate;

        @Override
        public String toString() {
            return "Version [Guid=" + Guid + ", AppType=" + AppType
                    + ", VersionNumber=" + VersionNumber + ", VersionName="
                    + VersionName + ", VersionUrl=" + VersionUrl
                    + ", VersionDesc=" + VersionDesc + "]";
        }
    }

    @Override
    public String toString() {
        // List.toString prints each Version through its own toString, and a null ds prints as
        // "null".
        return "VersionList [ds=" + ds + "]";
    }

}
