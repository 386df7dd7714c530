/*
 * A read-only Map with no entries, shared through INSTANCE. Queries always report empty: get
 * returns null, containsKey returns false, size is 0 and the views are empty. clear, put, putAll
 * and both remove forms throw UnsupportedOperationException. The other default methods go through
 * Map's own defaults, which are built on get, containsKey, put and entrySet. Any of them that
 * would store a value therefore ends in the throwing put.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class EmptyImmutableMap
    implements Map, Serializable, KMappedMarker {
  public static final EmptyImmutableMap INSTANCE = new EmptyImmutableMap();

  public final void clear() {
    throw new UnsupportedOperationException(
        "Operation is not supported for read-only collection");
  }

  public final Object compute(Object obj, BiFunction biFunction) {
    // Map's default applies the function to a null old value. A non-null result goes to put, which
    // throws; a null result returns null and changes nothing.
    return Map.super.compute(obj, biFunction);
  }

  public final Object computeIfAbsent(Object obj, Function function) {
    return Map.super.computeIfAbsent(obj, function);
  }

  /**
   * get always returns null, so the default returns null without calling the function.
   */
  public final Object computeIfPresent(Object obj, BiFunction biFunction) {
    return Map.super.computeIfPresent(obj, biFunction);
  }

  public final boolean containsKey(Object obj) {
    return false;
  }

  public final boolean containsValue(Object obj) {
    return false;
  }

  public final Set entrySet() {
    return Collections.emptySet();
  }

  /**
   * Equal to any empty Map, as Map.equals requires.
   */
  public final boolean equals(Object obj) {
    if (!(obj instanceof Map) || !((Map) obj).isEmpty()) {
      return false;
    }
    return true;
  }

  public final void forEach(BiConsumer biConsumer) {
    // The default iterates entrySet, which is empty, so the consumer is never called.
    Map.super.forEach(biConsumer);
  }

  public final Object get(Object obj) {
    return null;
  }

  public final Object getOrDefault(Object obj, Object obj2) {
    // containsKey is false, so the default value is always returned.
    return Map.super.getOrDefault(obj, obj2);
  }

  /**
   * 0 is the hash of an empty map, because Map's contract sums the hashes of the entries.
   */
  public final int hashCode() {
    return 0;
  }

  public final boolean isEmpty() {
    return true;
  }

  public final Set keySet() {
    return Collections.emptySet();
  }

  public final Object merge(Object obj, Object obj2, BiFunction biFunction) {
    // With no old value, the default calls put with the given value, which throws. A null value
    // fails earlier in the default.
    return Map.super.merge(obj, obj2, biFunction);
  }

  public final Object put(Object obj, Object obj2) {
    throw new UnsupportedOperationException(
        "Operation is not supported for read-only collection");
  }

  public final void putAll(Map map) {
    throw new UnsupportedOperationException(
        "Operation is not supported for read-only collection");
  }

  public final Object putIfAbsent(Object obj, Object obj2) {
    // The default finds no current value and calls put, which throws.
    return Map.super.putIfAbsent(obj, obj2);
  }

  public final Object remove(Object obj) {
    throw new UnsupportedOperationException(
        "Operation is not supported for read-only collection");
  }

  public final Object replace(Object obj, Object obj2) {
    // containsKey is false, so this returns null without calling put.
    return Map.super.replace(obj, obj2);
  }

  public final void replaceAll(BiFunction biFunction) {
    // No entries exist to visit, so the function is never applied.
    Map.super.replaceAll(biFunction);
  }

  public final int size() {
    return 0;
  }

  public final String toString() {
    return "{}";
  }

  public final Collection values() {
    return Collections.emptyList();
  }

  public final boolean replace(Object obj, Object obj2, Object obj3) {
    // No mapping matches, so this returns false.
    return Map.super.replace(obj, obj2, obj3);
  }

  public final boolean remove(Object obj, Object obj2) {
    throw new UnsupportedOperationException(
        "Operation is not supported for read-only collection");
  }
}
