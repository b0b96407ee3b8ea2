package net.veldavia.dndsheets.dungeon.network;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.network.NetworkUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * A trace capture from the DM is sent to the server compressed and in
 * pieces. The server gathers the pieces per DM, inflates them and only
 * then handles the complete capture.
 */
public class DungeonTraceChunkMessage {

    /** Maximum number of bytes in one piece. */
    private static final int CHUNK = 30_000;

    /** Maximum number of pieces in one capture. */
    private static final int MAX_PARTS = 64;

    /** Maximum decompressed size of a capture in bytes. */
    private static final int MAX_INFLATED = 8_388_608;

    /** Pieces gathered so far per DM; a new sequence starts with part 0. */
    private static final Map<UUID, ByteArrayOutputStream> PENDING = new HashMap<>();

    final int part;
    final int parts;
    final byte[] data;

    public DungeonTraceChunkMessage(int part, int parts, byte[] data) {
        this.part = part;
        this.parts = parts;
        this.data = data;
    }

    public DungeonTraceChunkMessage(FriendlyByteBuf buffer) {
        this.part = buffer.m_130242_();
        this.parts = buffer.m_130242_();
        // Reads in the order buffer writes: part, parts, then at most CHUNK bytes of data.
        this.data = buffer.m_130101_(CHUNK);
    }

    public static void buffer(DungeonTraceChunkMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.part);
        buffer.m_130130_(message.parts);
        buffer.m_130087_(message.data);
    }

    /** Compresses a capture and sends the pieces to the server. */
    public static void send(DungeonTraceCaptureMessage capture) {
        for (DungeonTraceChunkMessage chunk : split(capture)) {
            DndsheetsDungeonMod.PACKET_HANDLER.sendToServer(chunk);
        }
    }

    /** Serializes and compresses a capture and cuts it into pieces. */
    public static List<DungeonTraceChunkMessage> split(DungeonTraceCaptureMessage capture) {
        // First write all fields into a buffer, so that the compressor has
        // something to compress.
        FriendlyByteBuf capBuf = new FriendlyByteBuf(Unpooled.buffer());
        DungeonTraceCaptureMessage.buffer(capture, capBuf);
        byte[] raw = new byte[capBuf.readableBytes()];
        capBuf.readBytes(raw);

        // Then compress it.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // After finish(), each deflate call fills up to 8192 bytes of buf. The loop runs until the
        // whole compressed stream has been written out.
        while (!deflater.finished()) {
            ba.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the compressor's native memory; the deflater is not used after this.
        deflater.end();
        byte[] packed = ba.toByteArray();

        // Rounds up. For example, 65,000 packed bytes give (65,000 + 29,999) / 30,000 = 3 parts of
        // 30,000, 30,000 and 5,000 bytes. Captures that pack to more than 64 × 30,000 = 1,920,000
        // bytes are rejected by join.
        int parts = Math.max(1, (packed.length + CHUNK - 1) / CHUNK);
        List<DungeonTraceChunkMessage> chunks = new ArrayList<>();
        for (int i = 0; i < parts; i++) {
            int from = i * CHUNK;
            int to = Math.min(packed.length, from + CHUNK);
            chunks.add(new DungeonTraceChunkMessage(i, parts, Arrays.copyOfRange(packed, from, to)));
        }
        return chunks;
    }

    /**
     * Collects one piece. Returns the finished capture as soon as the
     * last piece comes, otherwise null - or throws if the
     * sequence is inconsistent.
     */
    public static DungeonTraceCaptureMessage join(Map<UUID, ByteArrayOutputStream> pending, UUID who,
            DungeonTraceChunkMessage chunk) throws DataFormatException {
        // A bad header also drops this DM's partial capture, so the next sequence must start again
        // at part 0.
        if (chunk.parts < 1 || chunk.parts > MAX_PARTS || chunk.part < 0 || chunk.part >= chunk.parts) {
            pending.remove(who);
            throw new DataFormatException("bad piece " + chunk.part + "/" + chunk.parts);
        }
        // Part 0 always starts a fresh buffer and discards any unfinished earlier sequence.
        if (chunk.part == 0) {
            pending.put(who, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream joined = pending.get(who);
        if (joined == null) {
            throw new DataFormatException("piece " + chunk.part + " without the first one");
        }
        // Pieces are appended in the order they arrive. The part number only decides when a
        // capture starts and when it ends.
        joined.writeBytes(chunk.data);
        if (chunk.part < chunk.parts - 1) {
            return null;
        }
        // The entry is removed before inflating, so a failure below leaves no stale state for this
        // DM.
        pending.remove(who);
        // The decompressed size is capped, so a sender cannot make the
        // server inflate without limit.
        Inflater inflater = new Inflater();
        inflater.setInput(joined.toByteArray());
        ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // Stops if the input runs out or a preset dictionary is requested. A truncated stream
            // then yields only what was inflated so far.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            rawOut.write(buf, 0, n);
            // Checked after each write, so at most one 8192-byte buffer past MAX_INFLATED (8 ×
            // 1024 × 1024 bytes) is held before throwing.
            if (rawOut.size() > MAX_INFLATED) {
                inflater.end();
                throw new DataFormatException("capture too big");
            }
        }
        inflater.end();
        // Errors from parsing the inflated bytes reach the handler as runtime exceptions.
        return new DungeonTraceCaptureMessage(new FriendlyByteBuf(Unpooled.wrappedBuffer(rawOut.toByteArray())));
    }

    public static void handler(DungeonTraceChunkMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        NetworkUtil.handleOnServerAsDm(context, dm -> {
            DungeonTraceCaptureMessage capture;
            try {
                // Keyed by the DM's UUID, so sequences from different DMs never mix.
                capture = join(PENDING, dm.m_20148_(), message);
            } catch (DataFormatException | RuntimeException e) {
                // A malformed sequence or capture is reported to the DM in chat.
                dm.m_213846_(Component.m_237110_("chat.dndsheets.dungeon.trace_grid_invalid",
                        String.valueOf(e.getMessage())));
                return;
            }
            if (capture != null) {
                DungeonTraceCaptureMessage.handle(dm, capture);
            }
        });
    }
}
