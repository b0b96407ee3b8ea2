// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/** A list of tags, all of one type (the type of its first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {
    }

    /** getString: the text at {@code index}, or "" when it is out of range or not a string. */
    public String m_128778_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.value() : "";
    }

    /** Stand-in: the type id of the elements, 0 while the list is empty. */
    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).typeId();
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        // A one-element list accepts a tag of any other type here; Minecraft's ListTag refuses a
        // different type once any element has fixed the list's type.
        if (items.size() > 1 && tag.typeId() != elementType()) throw mismatch(tag);
        return items.set(index, tag);
    }

    /** Adds {@code tag}; a tag of another type than the elements already held is refused. */
    @Override
    public void add(int index, Tag tag) {
        if (!items.isEmpty() && tag.typeId() != elementType()) throw mismatch(tag);
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    private UnsupportedOperationException mismatch(Tag tag) {
        return new UnsupportedOperationException("Trying to add tag of type " + tag.typeId()
                + " to list of " + elementType());
    }

    @Override
    public byte typeId() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.items.add(t.m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Tag t : items) out.add(t.toString());
        return out.toString();
    }
}
