package com.jaldalio.lite.t.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for an amount field: only digits and one decimal point, with at most digits
 * figures after the point (2 unless set). An edit that would break this is dropped, so with 2
 * digits "12.34" can't become "12.345". A point typed at the start becomes "0.".
 */
public class MoneyValueFilter implements InputFilter {

    private int digits = 2;

    public MoneyValueFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String insert = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart) + insert + dest.subSequence(dend, dest.length());
        if (!isValid(result)) {
            return "";
        }
        if (".".equals(insert) && dstart == 0) {
            return "0.";
        }
        return null;
    }

    private boolean isValid(String text) {
        int point = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                if (point >= 0 || digits <= 0) {
                    return false;
                }
                point = i;
            } else if (c < '0' || c > '9') {
                return false;
            }
        }
        return point < 0 || text.length() - point - 1 <= digits;
    }
}
