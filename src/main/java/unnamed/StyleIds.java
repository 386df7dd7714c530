package unnamed;

/**
 * One int per style that the code names.
 */
public abstract class StyleIds
{
    public static int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131755086;
}
