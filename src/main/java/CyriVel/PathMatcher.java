/*
 * Holds an ordered list of path segments and compares it with a split path, one segment per
 * position. get and last return null instead of throwing when no segment exists.
 */
package CyriVel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PathMatcher {

  private final List<PathSegment> items = new ArrayList<PathSegment>();

  public PathMatcher() {
  }

  public void append(PathSegment item) {
    Objects.requireNonNull(item);
    items.add(item);
  }

  public PathSegment get(final int index) {
    if (index < 0 || index >= items.size()) {
      return null;
    }

    return items.get(index);
  }

  public int size() {
    return items.size();
  }

  public PathSegment last() {
    if (items.isEmpty()) {
      return null;
    }

    return items.get(items.size() - 1);
  }

  /**
   * Requires a path exactly as long as the segment list. It returns the index of the first
   * matching terminal segment, or the last index if no segment is terminal. A result of 0 comes
   * both from a failed match and from a match that stops at the first segment.
   */
  public int matchPrefix(final String[] path) {
    if (this.items.size() != path.length) {
      return 0;
    }

    for (int i = 0; i < path.length; i++) {
      PathSegment item = this.items.get(i);
      if (item == null || !item.matches(path[i])) {
        return 0;
      }
      if (item.isTerminal()) {
        return i;
      }
    }

    return this.items.size() - 1;
  }
}
