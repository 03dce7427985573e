package ads;

/** StartApp app id, a placeholder: set the app's own before a release. */
public class StartAppIds {
    public static final String appId = "000000000";
}
