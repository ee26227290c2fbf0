/*
 * Holds one shared instance with sixteen 3600-element int arrays and two square int grids, read
 * and written through plain getters and setters. The 150x150 min grid is what the grid views read
 * on every redraw, each cell's value choosing a colour. getInstantiation creates the instance on
 * first call, and the private constructor sizes both grids. restArea sets every cell of the min
 * grid back to 0, which the views draw as the grey cell colour. Setters store the caller's array
 * reference as is, so later writes through that reference are seen here.
 */
package com.elnolor.ecosphere.cleanpicture;

public class ColorBean {
    /**
     * Created on the first getInstantiation call and then returned to every caller.
     */
    private static ColorBean colorBean;

    /**
     * Each area array starts zero-filled with 3600 slots and keeps that size only until a setter
     * replaces it.
     */
    private int[] area1 = new int[3600];
    private int[] area2 = new int[3600];
    private int[] area3 = new int[3600];
    private int[] area4 = new int[3600];
    private int[] area5 = new int[3600];
    private int[] area6 = new int[3600];
    private int[] area7 = new int[3600];
    private int[] area8 = new int[3600];
    private int[] area9 = new int[3600];
    private int[] area10 = new int[3600];
    private int[] area11 = new int[3600];
    private int[] area12 = new int[3600];
    private int[] area13 = new int[3600];
    private int[] area14 = new int[3600];
    private int[] area15 = new int[3600];
    private int[] area16 = new int[3600];
    /**
     * Allocated as 240x240 by the constructor and left untouched by restArea.
     */
    private int[][] resultMaxArray;
    /**
     * The views index this from 0 to 149 in both dimensions.
     */
    private int[][] resultMinArray;

    public int[][] getResultMinArray() {
        return resultMinArray;
    }

    /**
     * Any replacement must be at least 150x150, or the views and restArea throw
     * ArrayIndexOutOfBoundsException when they index it.
     */
    public void setResultMinArray(int[][] result) {
        this.resultMinArray = result;
    }

    public int[][] getresultMaxArray() {
        return resultMaxArray;
    }

    public void setresultMaxArray(int[][] result) {
        this.resultMaxArray = result;
    }

    public int[] getArea10() {
        return area10;
    }

    public void setArea10(int[] area10) {
        this.area10 = area10;
    }

    public int[] getArea11() {
        return area11;
    }

    public void setArea11(int[] area11) {
        this.area11 = area11;
    }

    public int[] getArea12() {
        return area12;
    }

    public void setArea12(int[] area12) {
        this.area12 = area12;
    }

    public int[] getArea13() {
        return area13;
    }

    public void setArea13(int[] area13) {
        this.area13 = area13;
    }

    public int[] getArea14() {
        return area14;
    }

    public void setArea14(int[] area14) {
        this.area14 = area14;
    }

    public int[] getArea15() {
        return area15;
    }

    public void setArea15(int[] area15) {
        this.area15 = area15;
    }

    public int[] getArea16() {
        return area16;
    }

    public void setArea16(int[] area16) {
        this.area16 = area16;
    }

    /**
     * The constructor is private, so this is the only way to get an instance.
     */
    public static ColorBean getInstantiation() {
        if (colorBean == null) {
            colorBean = new ColorBean();
        }
        return colorBean;
    }

    /**
     * 构造函数中进行含有数据的对象的初始化
     */
    private ColorBean() {
        // 120 * 2 gives 240 rows of 240 columns.
        resultMaxArray = new int[120 * 2][120 * 2];
        resultMinArray = new int[150][150];
    }

    public int[] getArea1() {
        return area1;
    }

    public void setArea1(int[] area1) {
        this.area1 = area1;
    }

    public int[] getArea2() {
        return area2;
    }

    public void setArea2(int[] area2) {
        this.area2 = area2;
    }

    public int[] getArea3() {
        return area3;
    }

    public void setArea3(int[] area3) {
        this.area3 = area3;
    }

    public int[] getArea4() {
        return area4;
    }

    public void setArea4(int[] area4) {
        this.area4 = area4;
    }

    public int[] getArea5() {
        return area5;
    }

    public void setArea5(int[] area5) {
        this.area5 = area5;
    }

    public int[] getArea6() {
        return area6;
    }

    public void setArea6(int[] area6) {
        this.area6 = area6;
    }

    public int[] getArea7() {
        return area7;
    }

    public void setArea7(int[] area7) {
        this.area7 = area7;
    }

    public int[] getArea8() {
        return area8;
    }

    public void setArea8(int[] area8) {
        this.area8 = area8;
    }

    public int[] getArea9() {
        return area9;
    }

    public void setArea9(int[] area9) {
        this.area9 = area9;
    }

    /**
     * 清空历史数据；初始化默认地图
     */
    public void restArea() {
        // Goes through the static colorBean, which is the same object as this once it has been
        // created by getInstantiation. resultMaxArray and the area arrays are not reset.
        for (int i = 0; i < 150; i++) {
            for (int j = 0; j < 150; j++) {
                colorBean.getResultMinArray()[i][j] = 0;
            }
        }
    }
}
