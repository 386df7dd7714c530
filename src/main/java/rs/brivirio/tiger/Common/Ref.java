/*
 * Mutable holder whose public value field can be read or changed by any holder.
 */
package rs.brivirio.tiger.Common;

public class Ref<T> {
    public T value;
}
