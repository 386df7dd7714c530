/*
 * Single-method hook that takes a LinkResult and returns a LinkResult in its place.
 */
package unnamed;

public interface Interceptor {

    LinkResult intercept(LinkResult result);
}
