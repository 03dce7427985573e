package sniffer;

/**
 * The script that the browser loads into each finished page. It reports the page's video sources
 * to the JavaScript interface registered under INTERFACE_NAME: a video element's own src through
 * onVSI, each of its source children through onVSSI, with the page's title and address.
 */
public class ScriptProvider {
    public static final String INTERFACE_NAME = "videoSniffer";

    public static String getInjectionScript() {
        return "javascript:(function(){"
                + "var videos=document.getElementsByTagName('video');"
                + "for(var i=0;i<videos.length;i++){"
                + "if(videos[i].src){" + INTERFACE_NAME + ".onVSI(videos[i].src,document.title,location.href);}"
                + "var sources=videos[i].getElementsByTagName('source');"
                + "for(var j=0;j<sources.length;j++){"
                + "if(sources[j].src){" + INTERFACE_NAME + ".onVSSI(sources[j].src,document.title,location.href);}"
                + "}}})()";
    }
}
