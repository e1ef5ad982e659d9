/*
 * Keeps up to capacity ints in a plain array in insertion order; removing the head shifts the
 * remaining items down one slot.
 */
package CyriVel;

class IntRingQueue {
    private int capacity = 128;
    private int[] items = null;
    private int count = 0;
    private int mark = 0;
    public ResponseHandler handler;
    public ErrorSink errorHandler = null;

    IntRingQueue() {
        items = new int[capacity];
    }

   /**
    * Returns 0 when the item is stored at the end, 1 when count has reached capacity.
    */
   public int offer(int item) {
      if (count < capacity) {
        items[count] = item;
        count++;
        return 0;
      } else {
        return 1;
      }
    }   
    
    /**
     * Removes the head only if it equals item. For example, with [4,7], removeHead(4) leaves [7]
     * and returns 0, while removeHead(7) returns 1 and changes nothing.
     */
    public int removeHead(int item) {
        if ((count > 0) && (items[0] == item)) {
            for (int i = 1; i < count; i++) {
                items[i - 1] = items[i];
            }
            count--;
            return 0;
        } else {
            return 1;
        }
    }

    int peek() {
        return (count > 0) ? items[0] : -1;
    }

    boolean isFull() {
      return count == capacity;
    }

    int size() {
        return count;
    }

    int getMark() {
        return mark;
    }

    int setMark(int mark) {
        this.mark = mark;
        return 0;
    }

    /**
     * Grows the array by copying when cap exceeds its length; a smaller cap keeps the array but
     * lowers the limit that offer and isFull check.
     */
    int setCapacity(int cap) {
        capacity = cap;
        if (cap > items.length) items = java.util.Arrays.copyOf(items, cap);
        return 0;
    }
}
