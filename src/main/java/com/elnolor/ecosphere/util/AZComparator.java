package com.elnolor.ecosphere.util;

import com.elnolor.ecosphere.ui.bean.CountryModel;

import java.util.Comparator;

/**
 * Orders countries by their sort letter, A to Z, with "#" (and any other non-letter) last.
 */
public class AZComparator implements Comparator<CountryModel> {

    @Override
    public int compare(CountryModel o1, CountryModel o2) {
        String a = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String b = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        boolean aLetter = a.matches("[A-Za-z].*");
        boolean bLetter = b.matches("[A-Za-z].*");
        if (aLetter != bLetter) {
            return aLetter ? -1 : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
