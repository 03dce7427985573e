package ads;

/** Audience Network placement ids, placeholders: set the app's own before a release. */
public class FacebookIds {
    public static final String bannerPlacementId = "000000000000000_000000000000000";
    public static final String interstitialPlacementId = "000000000000000_000000000000001";
}
