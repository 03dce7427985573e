package com.prisalor.atiavd;

/** A video source that the browser found: its link, the page's title and the page's address. */
public class downloadinfo {
    private final String url;
    private final String title;
    private final String original_url;

    public downloadinfo(String url, String title, String original_url) {
        this.url = url;
        this.title = title;
        this.original_url = original_url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginal_url() {
        return original_url;
    }
}
