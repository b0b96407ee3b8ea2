// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;

/** A packet buffer: netty bytes with the game's var-ints, strings, components and lists. */
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    /**
     * This wraps a netty buffer, where Minecraft's class extends ByteBuf, so only the methods here
     * are available.
     */
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        buf.readBytes(into);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        buf.writeInt(value);
        return this;
    }

    public int readInt() {
        return buf.readInt();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        buf.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    /** writeVarInt: 7 bits a byte, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        return m_130072_(text, MAX_STRING);
    }

    /** writeUtf with a maximum length in characters. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        return m_130136_(MAX_STRING);
    }

    /** readUtf with a maximum length in characters. */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // This check and the one below throw IllegalStateException, where Minecraft throws netty's
        // DecoderException, so a handler that catches DecoderException misses them.
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is too long");
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("The received string is longer than " + maxLength);
        return text;
    }

    /** writeComponent */
    public FriendlyByteBuf m_130083_(Component component) {
        return m_130072_(Component.Serializer.toJson(component), 262144);
    }

    /** readComponent */
    public Component m_130238_() {
        return Component.Serializer.fromJson(m_130136_(262144));
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        return m_130087_(bytes);
    }

    /** readByteArray with a maximum length. */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        // This also throws IllegalStateException, where Minecraft throws DecoderException.
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }

    public byte[] readByteArray(int maxLength) {
        return m_130101_(maxLength);
    }

    /** writeCollection */
    public <T> void m_236828_(Collection<T> items, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(items.size());
        for (T item : items) writer.accept(this, item);
    }

    /** readList */
    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        int size = m_130242_();
        List<T> items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) items.add(reader.apply(this));
        return items;
    }
}
