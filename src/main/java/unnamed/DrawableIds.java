package unnamed;

/**
 * One int per drawable of the app that the code names.
 */
public abstract class DrawableIds
{
    public static int tigerlogo = 2131165285;
}
