/**
 * Keeps an intrusive list of ListItem nodes behind a sentinel head, so an item added by addFirst
 * always has a non-null prev. An item with both links null counts as detached: getNext rejects it
 * and addFirst requires it. A null next marks the end of the list.
 */
class DoublyLinkedList {
    private final ListItem sentinel;

    DoublyLinkedList() {
        sentinel = new ListItem();
    }

    ListItem getFirst() {
        return sentinel.next;
    }

    ListItem getNext(ListItem item) {
        if (item.next == null && item.prev == null) {
            throw new IllegalArgumentException("ListItem: getNext from item not in list");
        }
        return item.next;
    }

    void remove(ListItem item) {
        item.unlink();
    }

    void addFirst(ListItem item) {
        if (item.next != null || item.prev != null) {
            throw new IllegalArgumentException("DoublyLinkedList: addFirst item already in list");
        }
        item.next = sentinel.next;
        if (item.next != null) {
            item.next.prev = item;
        }
        item.prev = sentinel;
        sentinel.next = item;
    }
}
