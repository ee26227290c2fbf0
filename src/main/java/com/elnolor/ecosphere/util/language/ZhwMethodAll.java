/*
 * Validates account-screen input and provides small helpers for e-mail domains, the app's own
 * package info and a ten-minute resend limit. Each check trims the field first, then either writes
 * an error string into the message view or clears it. The four password checks share one length
 * rule through checkPass and differ only in the message shown for an empty field.
 */
package com.elnolor.ecosphere.util.language;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import java.util.regex.Pattern;

/**
 * Input checks of the account screens: each returns true when the field is valid, else writes the
 * reason into tv_message and returns false.
 */
public class ZhwMethodAll {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final int PASS_MIN = 6;
    private static final int PASS_MAX = 20;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    public static boolean editText_email_YanZheng(Context context, EditText edt_email, TextView tv_message) {
        String email = edt_email.getText().toString().trim();
        if (email.length() == 0) {
            tv_message.setText(context.getString(R.string.email_empty));
            return false;
        }
        if (!EMAIL.matcher(email).matches()) {
            tv_message.setText(context.getString(R.string.email_format_error));
            return false;
        }
        tv_message.setText("");
        return true;
    }

    public static boolean editText_pass_YanZheng(Context context, EditText edt_pass, TextView tv_message) {
        return checkPass(context, edt_pass, tv_message, R.string.pass_empty);
    }

    public static boolean editText_pass_old(Context context, EditText edt_pass, TextView tv_message) {
        return checkPass(context, edt_pass, tv_message, R.string.pass_old_empty);
    }

    public static boolean editText_pass_new(Context context, EditText edt_pass, TextView tv_message) {
        return checkPass(context, edt_pass, tv_message, R.string.pass_new_empty);
    }

    public static boolean editText_pass_queRen(Context context, EditText edt_pass, TextView tv_message) {
        return checkPass(context, edt_pass, tv_message, R.string.pass_queRen_empty);
    }

    /**
     * emptyMsg is the string resource shown for an empty field. Length is counted after trimming,
     * so "  abc  " counts as 3 and fails the 6 to 20 rule.
     */
    private static boolean checkPass(Context context, EditText edt_pass, TextView tv_message, int emptyMsg) {
        String pass = edt_pass.getText().toString().trim();
        if (pass.length() == 0) {
            tv_message.setText(context.getString(emptyMsg));
            return false;
        }
        if (pass.length() < PASS_MIN || pass.length() > PASS_MAX) {
            tv_message.setText(context.getString(R.string.email_pass_8_20));
            return false;
        }
        tv_message.setText("");
        return true;
    }

    /** the mail provider of an address: "a@mail.example" gives "mail.example" */
    public static String String_JieQu(String email) {
        if (email == null) {
            return "";
        }
        // Uses lastIndexOf, so only the part after the final @ is kept; an address without any @
        // gives "".
        int at = email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1);
    }

    /**
     * Returns the running app's own package info, or null when the package manager can't find it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** true when at least 10 minutes have passed since the last e-mail was asked for at time old */
    public static boolean xianZhi_Data_10(long old) {
        return System.currentTimeMillis() - old >= TEN_MINUTES;
    }
}
