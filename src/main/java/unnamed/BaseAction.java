/*
 * Abstract subclass of Action that declares no members of its own.
 */
package unnamed;

public abstract class BaseAction extends Action {
}
