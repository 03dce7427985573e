package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.raldetec.allvideodownloader.queueAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text, clipboard, file and notification helpers shared by the browser, the searchers, the
 * download dialog and the queue.
 */
public class HtmlRegexUtils {

    /** Returns the first group of the first match of regex in text, or "" when nothing matches. */
    public static String matchFirst(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Returns the first group of every match of regex in text. */
    public static ArrayList<String> matchAll(String text, String regex) {
        ArrayList<String> matches = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            matches.add(matcher.group(1));
        }
        return matches;
    }

    /**
     * Decodes the HTML entities that hide quotes and ampersands in a page, so that quoted links
     * match. JSON's "\/" is left as it is.
     */
    public static String normalizeHtml(String html) {
        return html.replace("&quot;", "\"").replace("&#34;", "\"").replace("&#39;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** A link whose path ends in a video or audio file's extension; a playlist is not one. */
    public static boolean isDirectMediaUrl(String url) {
        return url.matches("(?i)[^?#]+\\.(mp4|m4v|webm|3gp|mkv|mov|avi|flv|wmv|mp3|m4a|aac|ogg|wav)([?#].*)?");
    }

    public static String getClipboardText(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void copyText(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("URL", text));
    }

    public static void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Opens a URL or a file in the app that views its type; files go through the app's FileProvider. */
    public static void openMedia(String path, Context context) {
        Uri uri = path.contains("://") ? Uri.parse(path)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(path));
        String type = queueAdapter.getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "video/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String generateFileName() {
        return "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Bytes as a readable size, such as "1.5 MB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /** The queue row's "done / total" in megabytes, done being percent of totalBytes. */
    public static String formatMegabytes(int percent, long totalBytes) {
        double total = totalBytes / (1024.0 * 1024.0);
        return String.format(Locale.US, "%.2f / %.2f MB", total * percent / 100, total);
    }

    /** Copies file into dir under its own name, then deletes the source when asked to. */
    public static void moveFile(File file, File dir, boolean deleteSource) throws IOException {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(new File(dir, file.getName()))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (deleteSource) {
            file.delete();
        }
    }

    public static void notifyFileAdded(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** The same scan: for a path that no longer exists, it drops the file from the media store. */
    public static void notifyFileRemoved(File file, Context context) {
        notifyFileAdded(file, context);
    }

    /** Posts a notification that opens activityClass (as the browser, for MainActivity) when tapped. */
    public static void showNotification(String title, String text, int icon, Context context, Class<?> activityClass) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("app", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("browser_type", "open_browser");
        manager.notify(1, new NotificationCompat.Builder(context, "app")
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
