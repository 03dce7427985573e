package util;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** URL, file-name and playlist helpers for the browser, the searchers and the download dialog. */
public class FormatHelper {

    public static String getUserAgent(String type) {
        if (type.equalsIgnoreCase("mobile")) {
            return "Mozilla/5.0 (Linux; Android 9; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Mobile Safari/537.36";
        }
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36";
    }

    /** The URL to fetch, with "http://" added when the scheme is missing, or "" when text is no URL. */
    public static String normalizeUrl(String text) {
        String url = text.trim();
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return "";
        }
        return url.matches("(?i)[a-z][a-z0-9+.-]*://.*") ? url : "http://" + url;
    }

    /** The extension of the URL's file name with its dot, such as ".mp4", or "" when it has none. */
    public static String getFileExtension(String url) {
        String name = fileName(url);
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }

    /** The URL's file name without its extension, or "" when it has none. */
    public static String getFileName(String url) {
        String name = fileName(url);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static String fileName(String url) {
        String segment = Uri.parse(url.replace("\\/", "/")).getLastPathSegment();
        return segment == null ? "" : segment;
    }

    /** The extension for a MIME type with its dot, or null when the type is not known. */
    public static String extensionFromMimeType(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? null : "." + extension;
    }

    /** The first http(s) URL in a text, or "" when there is none. */
    public static String extractUrl(String text) {
        Matcher matcher = Pattern.compile("https?://\\S+").matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /** The URI lines of an .m3u8 playlist: every line that is neither empty nor a tag. */
    public static ArrayList<String> parsePlaylist(String text) {
        ArrayList<String> uris = new ArrayList<>();
        for (String line : text.split("\n")) {
            String entry = line.trim();
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                uris.add(entry);
            }
        }
        return uris;
    }

    /** What a relative playlist entry is appended to, to make it a whole URL. */
    public static String baseUrl(String protocol, String host) {
        return protocol + "://" + host + "/";
    }
}
