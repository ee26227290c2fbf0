/*
 * Plain holder for three strings (n, ac, quanCheng), settable through either constructor or the
 * setters, with a raw comparator that orders instances by quanCheng.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import java.util.Comparator;

public class DuoLanguageEntity {
    private String n, ac, quanCheng;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getQuanCheng() {
        return quanCheng;
    }

    public void setQuanCheng(String quanCheng) {
        this.quanCheng = quanCheng;
    }

    public DuoLanguageEntity() {
        super();
    }

    public DuoLanguageEntity(String n, String ac, String quanCheng) {
        super();
        this.n = n;
        this.ac = ac;
        this.quanCheng = quanCheng;
    }

    /**
     * Casts both arguments, so it accepts only DuoLanguageEntity objects and needs a non-null
     * quanCheng on each. String.compareTo is case-sensitive: "Zulu" sorts before "afrikaans"
     * because 'Z' is below 'a'.
     */
    public static class SortByName implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            DuoLanguageEntity p1 = (DuoLanguageEntity) o1;
            DuoLanguageEntity p2 = (DuoLanguageEntity) o2;
            return p1.getQuanCheng().compareTo(p2.getQuanCheng());
        }

    }

}
