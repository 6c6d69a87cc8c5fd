/**
 * A node of DoublyLinkedList. Both links are null while the item is in no list.
 */
class ListItem {
    ListItem next;
    ListItem prev;

    /**
     * Takes the item out of its list. The first item's prev is the list's sentinel, so prev is
     * never null for a listed item.
     */
    void unlink() {
        if (prev != null) {
            prev.next = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        next = null;
        prev = null;
    }
}
