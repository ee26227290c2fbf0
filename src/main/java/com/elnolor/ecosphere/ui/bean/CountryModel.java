/*
 * Plain data holder for one country, with an id, a numeric code, English and Chinese names, a sort
 * key and an ischeck flag that marks whether it is selected.
 */
package com.elnolor.ecosphere.ui.bean;

public class CountryModel {
	
    public String country_id;
    public int country_code;
    public String country_name_en;
    public String country_name_cn;
    public String ab;
    public String show;
    public String sort;
    public boolean ischeck;
    
	@Override
	public String toString() {
		// Lists every field except ischeck.
		return "CityModel [country_id=" + country_id + ", country_code="
				+ country_code + ", country_name_en=" + country_name_en
				+ ", country_name_cn=" + country_name_cn + ", ab="
				+ ab + ", show=" + show + ", sort=" + sort + "]";
	}

	/**
	 * Exposes the sort field as the letter key that sorting and section lookups read.
	 */
	public String getSortLetters() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
