/*
 * Keeps objects in insertion order in a circular doubly linked list built around a sentinel node.
 * The size count fixes the length of the array that toArray returns.
 */
package unnamed;

public final class ObjectList {
   // sentinel node of a circular doubly linked list
   private ListNode head;
   private int size;

   public ObjectList() {
      this.head = new ListNode(null, null, null);
      this.size = 0;
      this.head.next = this.head;
      this.head.prev = this.head;
   }

   public final void add(Object value) {
      this.insert(value, this.head);
   }

   /**
    * Links the new node between before.prev and before, so passing the sentinel appends it at the
    * tail.
    */
   private ListNode insert(Object value, ListNode before) {
      ListNode node;
      (node = new ListNode(value, before, before.prev)).prev.next = node;
      node.next.prev = node;
      ++this.size;
      return node;
   }

   public final Object[] toArray() {
      Object[] result = new Object[this.size];
      int count = 0;

      for(ListNode node = this.head.next; node != this.head; node = node.next) {
         // Null values are skipped, so each null that was added leaves one trailing null slot in
         // the size-length array.
         if(node.value != null) {
            result[count++] = node.value;
         }
      }

      return result;
   }
}
