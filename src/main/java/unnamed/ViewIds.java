package unnamed;

/**
 * One int per view id that a screen looks up with findViewById.
 */
public abstract class ViewIds
{
    public static int blackScreenView = 2131230807;
    public static int loadingLayout = 2131230909;
    public static int loadingTextView = 2131230910;
    public static int parentConstraint = 2131230933;
    public static int splashLayout = 2131230981;
    public static int updateDescriptionTextView = 2131231033;
    public static int updateLayout = 2131231034;
    public static int updateTitleTextView = 2131231035;
    public static int videoView = 2131231038;
    public static int webview = 2131231045;
}
