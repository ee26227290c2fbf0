/*
 * Holds a list of PM2.5 records, each with parent_id, data and pm25 strings. The list is reachable
 * both as a public field and through a getter and setter.
 */
package com.elnolor.ecosphere.purifier3;

import java.util.List;

public class Pm25DataList {

    public List<Pm25Data> ds;

    public List<Pm25Data> getDs() {
        return ds;
    }

    public void setDs(List<Pm25Data> ds) {
        this.ds = ds;
    }

    public class Pm25Data {
        public String parent_id;
        //数据
        public  String data;
        public  String pm25;

    }
}
