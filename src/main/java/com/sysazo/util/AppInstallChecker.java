/*
 * Hands route text and saved images to other apps through intents. Each public method builds an
 * Intent and passes it to start, which swallows ActivityNotFoundException, so a missing receiver
 * does nothing. Route text is built the same way everywhere: routeTitle gives "start → goal", and
 * routeText gives the optional mail message followed by the URL. shareCalendar also parses the
 * detail's start and goal times into the event's begin and end times. Images go out as
 * FileProvider content URIs with a read grant, either to one fixed package or through a chooser.
 */
package com.sysazo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.sysazo.ui.fragment.contents.transfer.result.value.SNSInfoValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;

import java.io.File;
import java.util.Calendar;

/**
 * 経路や画像を他のアプリ(メール・LINE・カレンダー等)へ渡す.
 */
public final class AppInstallChecker {

    /**
     * 共有先アプリ.
     */
    public enum ShareChannel {
        LINE
    }

    /** LINEのパッケージ名 */
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    /** LINEへテキストを送るURL */
    private static final String LINE_TEXT_URL = "line://msg/text/";
    /** 画像を渡すFileProviderの認証局(パッケージ名 + この接尾辞) */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private AppInstallChecker() {
    }

    /**
     * @return LINEがインストールされているか
     */
    public static boolean isLineInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // return means it is installed. Flags 0 request no extra package details.
        try {
            context.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shared by every public method. Because the exception is swallowed, callers get no signal
     * when no app can take the intent.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 受け取れるアプリが無い場合は何もしない.
        }
    }

    private static String routeTitle(String startName, String goalName) {
        return startName + " → " + goalName;
    }

    /**
     * The mail message is added, with a trailing newline, only when the mail info exists and its
     * message is non-empty; the URL is added only when non-empty. For example, message "X" and url
     * "u" give "X\nu", and both empty give "".
     */
    private static String routeText(TransferResultDetailValue detailValue, String url) {
        StringBuilder text = new StringBuilder();
        if (detailValue.getMailInfoValue() != null && !TextUtils.isEmpty(detailValue.getMailInfoValue().getMessage())) {
            text.append(detailValue.getMailInfoValue().getMessage()).append('\n');
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(url);
        }
        return text.toString();
    }

    /**
     * テキストを共有アプリの選択画面で送る.
     */
    public static void sendText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with a null title makes the user pick the receiving app on each share, rather
        // than going straight to a default.
        start(context, Intent.createChooser(intent, null));
    }

    /**
     * 経路を件名付きテキストで共有する.
     */
    public static void shareText(Context context, TransferResultDetailValue detailValue,
                                 String startName, String goalName, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, routeTitle(startName, goalName));
        intent.putExtra(Intent.EXTRA_TEXT, routeText(detailValue, url));
        start(context, Intent.createChooser(intent, null));
    }

    /**
     * 経路をカレンダーの予定として登録する画面を開く.
     */
    public static void shareCalendar(Context context, TransferResultDetailValue detailValue,
                                     String startName, String goalName, String url) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, routeTitle(startName, goalName));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, routeText(detailValue, url));
        // A time that fails to parse comes back null, and its extra is then left off the intent.
        Calendar begin = toCalendar(detailValue.getStartDate());
        Calendar end = toCalendar(detailValue.getGoalDate());
        if (begin != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        }
        start(context, intent);
    }

    /**
     * Tries yyyyMMddHHmmss first, then falls back to yyyyMMddHHmm. For example, "202401310805"
     * fails the strict 14-digit pattern because the seconds are missing, and is read by the second
     * pattern. Null or unparsable input gives null from both.
     */
    private static Calendar toCalendar(String dateTime) {
        Calendar calendar = DateUtil.parseCalendar(dateTime, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss);
        return calendar != null ? calendar : DateUtil.parseCalendar(dateTime);
    }

    /**
     * 経路のタイトルとURLを共有する.
     */
    public static void shareUrl(Context context, SNSInfoValue snsInfoValue, String url) {
        // A null SNS info or an empty title sends the URL alone; otherwise it sends the title, a
        // newline, then the URL.
        String title = snsInfoValue == null ? null : snsInfoValue.getTitle();
        sendText(context, TextUtils.isEmpty(title) ? url : title + "\n" + url);
    }

    /**
     * 経路を指定アプリへ送る.
     */
    public static void shareToApp(Context context, TransferResultDetailValue detailValue,
                                  String startName, String goalName, String url, ShareChannel channel) {
        // The title and body are joined with a newline, percent-encoded with Uri.encode and
        // appended to LINE_TEXT_URL, so newlines and spaces survive inside the URI path.
        String text = routeTitle(startName, goalName) + "\n" + routeText(detailValue, url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINE_TEXT_URL + Uri.encode(text)));
        start(context, intent);
    }

    /**
     * The authority is the app's package name plus FILE_PROVIDER_SUFFIX and must match the
     * provider declared for the app. getUriForFile throws IllegalArgumentException when the file
     * lies outside the provider's configured paths.
     */
    private static Uri toContentUri(Context context, String filePath) {
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, new File(filePath));
    }

    private static Intent imageIntent(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(context, filePath));
        // Without this read grant, the receiving app could not open the content URI put in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * 画像をLINEで送る.
     */
    public static void shareToLine(Context context, String filePath) {
        Intent intent = imageIntent(context, filePath);
        // setPackage limits delivery to that one package. If it is not installed, start quietly
        // does nothing; isLineInstalled can be checked first.
        intent.setPackage(LINE_PACKAGE);
        start(context, intent);
    }

    /**
     * 画像を共有アプリの選択画面で送る.
     */
    public static void shareToOther(Context context, String filePath) {
        start(context, Intent.createChooser(imageIntent(context, filePath), null));
    }
}
