package com.jalvanex.camera.community.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.share.PrefsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in community user and the topic period rules. Topic times are "yyyy-MM-dd HH:mm:ss".
 */
public class CommunityUtils {
    /** The preference that holds the signed-in user's id (empty when nobody is signed in). */
    public static final String PREF_USER_ID = "community_user_id";
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static String getUserId() {
        return PrefsHelper.getString(PREF_USER_ID);
    }

    /** Asks the user to sign in: the account sign-in is outside the app, so this only tells them. */
    public static void showLogin() {
        Toast.makeText(CameraApp.getApplication(), R.string.community_sign_in, Toast.LENGTH_LONG).show();
    }

    /** Days left until the end (fractional), or -1 when the period has ended. */
    public static float getDaysLeft(String start, String end) {
        Date endDate = parse(end);
        if (endDate == null) {
            return 0f;
        }
        long left = endDate.getTime() - System.currentTimeMillis();
        return left < 0 ? -1f : (float) left / DAY;
    }

    /** The date part, as "yyyy.MM.dd". */
    public static String formatDate(String time) {
        Date date = parse(time);
        return date == null ? (time == null ? "" : time)
                : new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(date);
    }

    /** True when now lies between start and end. */
    public static boolean isInPeriod(String start, String end) {
        Date from = parse(start);
        Date to = parse(end);
        long now = System.currentTimeMillis();
        return from != null && to != null && from.getTime() <= now && now <= to.getTime();
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
