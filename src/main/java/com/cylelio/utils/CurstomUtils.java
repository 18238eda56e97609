package com.cylelio.utils;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具类: sizes, network, toasts, phone calls, input checks, number and date formatting.
 */
public class CurstomUtils {
    private static CurstomUtils utils = new CurstomUtils();

    /** CN mobile: 11 digits starting 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 6-16 characters, letters and digits only, at least one of each. */
    private static final Pattern WORD_AND_DIG = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");

    private CurstomUtils() {
    }

    public static CurstomUtils getInstance() {
        return utils;
    }

    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isNetWorking(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Opens the dialer with the number filled in. */
    public void callPhoneNum(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    public boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public boolean Sixto16WordAndDig(String str) {
        return str != null && WORD_AND_DIG.matcher(str).matches();
    }

    /** Rotation in degrees from the EXIF data of a JPEG; 0 when absent or unreadable. */
    public int getExifOrientation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds half up to at most maxFrac decimals without trailing zeros: 12.345 -> "12.35",
     * 3.10 -> "3.1", any zero -> "0". NaN and infinity give "".
     */
    public String forNumber(double d, int maxFrac) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return "";
        }
        return format(BigDecimal.valueOf(d), 0, maxFrac);
    }

    /** As forNumber(double, int); empty or non-numeric text gives "". */
    public String forNumber(String s, int maxFrac) {
        BigDecimal bd = parse(s);
        return bd == null ? "" : format(bd, 0, maxFrac);
    }

    /** At least minFrac and at most maxFrac decimals: forNumber(100, 2, 2) -> "100.00". */
    public String forNumber(double d, int minFrac, int maxFrac) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return "";
        }
        return format(BigDecimal.valueOf(d), minFrac, maxFrac);
    }

    private BigDecimal parse(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String format(BigDecimal bd, int minFrac, int maxFrac) {
        bd = bd.setScale(maxFrac, BigDecimal.ROUND_HALF_UP);
        if (bd.signum() == 0) {
            bd = BigDecimal.ZERO;
        }
        bd = bd.stripTrailingZeros();
        if (bd.scale() < minFrac) {
            bd = bd.setScale(minFrac);
        }
        return bd.toPlainString();
    }

    /**
     * Called from afterTextChanged: cuts decimals beyond maxDecimals and integer digits beyond
     * maxIntDigits. The edit fires the watcher once more, which then finds nothing to cut.
     */
    public void setLimitDecimal(EditText editText, Editable s, int maxDecimals, int maxIntDigits) {
        String str = s.toString();
        int dot = str.indexOf('.');
        if (dot >= 0 && str.length() - dot - 1 > maxDecimals) {
            s.delete(dot + maxDecimals + 1, str.length());
            return;
        }
        int intEnd = dot >= 0 ? dot : str.length();
        if (intEnd > maxIntDigits) {
            s.delete(maxIntDigits, intEnd);
        }
    }

    /** "/Date(ms)/" -> "yyyy-MM-dd". */
    public String formateData(String date) {
        return format(date, "yyyy-MM-dd");
    }

    /** "/Date(ms)/" -> "yyyy-MM-dd HH:mm:ss". */
    public String formateDataDetail(String date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public Date getDataDetail(String date) {
        return new Date(getServerTime(date));
    }

    /** "/Date(ms)/" -> ms; 0 when the text has another form. */
    public long getServerTime(String date) {
        try {
            return Long.parseLong(date.substring(6, date.length() - 2));
        } catch (Exception e) {
            return 0;
        }
    }

    private String format(String date, String pattern) {
        try {
            long ms = Long.parseLong(date.substring(6, date.length() - 2));
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
        } catch (Exception e) {
            return "";
        }
    }
}
