/*
 * Presents the groups of the matcher held by matcherHolder as a list of strings, read from the
 * matcher on each access.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatchGroupList extends IndexedList {
    public final MatcherHolder matcherHolder;
    public MatchGroupList(MatcherHolder matcherHolder) {
        super(0);
        this.matcherHolder = matcherHolder;
    }
    @Override
    public final int getSize() {
        // Group 0 is the whole match, hence the +1: a pattern with two groups gives a size of 3.
        return ((Matcher) matcherHolder.matcher).groupCount() + 1;
    }
    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof String)) {
            return false;
        }
        return super.contains((String) element);
    }
    @Override
    public final Object get(int index) {
        Object x = ((Matcher) matcherHolder.matcher).group(index);
        // A group that took no part in the match yields null from the matcher and is reported as
        // an empty string; for (a)(b)? matched against a, index 2 returns the empty string.
        if (x == null) {
            x = "";
        }
        return x;
    }
    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.indexOf((String) element);
    }
    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) element);
    }
}
