/*
 * A doubly linked list node holding one value between its next and prev neighbours.
 */
package unnamed;

public final class ListNode {
   public Object value;
   public ListNode next;
   public ListNode prev;

   public ListNode(Object value, ListNode next, ListNode prev) {
      this.value = value;
      this.next = next;
      this.prev = prev;
   }
}
