/*
 * Checks that split cuts a capture message too large for one packet into several chunk messages,
 * and that join rebuilds the capture when fed them in order, with encoded bytes equal to the
 * original's. The pending map keeps the bytes gathered so far for each sender UUID and is passed
 * to every join call. join gives null until the last piece arrives, and throws DataFormatException
 * when the second piece comes first.
 */
package net.veldavia.dndsheets.dungeon.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;

import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.veldavia.dndsheets.dungeon.GridToStructure.Cell;
import net.veldavia.dndsheets.dungeon.GridToStructure.CellOptions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** A capture too big for one packet is cut into pieces and put together again on the server. */
class DungeonTraceChunkMessageTest {
    @Test
    void aBigCaptureComesBackWholeFromItsPiecesInOrderOnly() throws DataFormatException {
        // A fixed seed keeps the grid, and so the number of pieces, the same on every run. Its
        // 90,000 cells are drawn from the first seven Cell values, which makes it large enough to
        // need more than one piece.
        Random random = new Random(1);
        Cell[][] grid = new Cell[300][300];
        CellOptions[][] options = new CellOptions[300][300];
        for (Cell[] row : grid) for (int x = 0; x < row.length; x++) row[x] = Cell.values()[random.nextInt(7)];
        // One cell's options mix nulls with set values, including a null inside the array, so
        // their encoding also has to survive the round trip.
        options[4][2] = new CellOptions(new ResourceLocation("minecraft", "oak_door"), null, "pool", Direction.EAST,
                null, 5, new ResourceLocation[] {null, new ResourceLocation("minecraft", "stone")}, "{\"id\":\"d\"}");
        DungeonTraceCaptureMessage capture = new DungeonTraceCaptureMessage(DungeonTraceCaptureMessage.Mode.SAVE,
                new BlockPos(1, -2, 3), List.<Cell[][]>of(grid), new int[] {4}, List.<CellOptions[][]>of(options), null,
                null, new GridToStructure.Extras(true, false, null, 6, List.of(new GridToStructure.Note(1, 2, "hi"))),
                "session", "Crypt", "", null, new DungeonTraceCaptureMessage.Piece("p", "dndsheets:p", "pool", 2, ""),
                "crypt", 3, List.of());

        List<DungeonTraceChunkMessage> chunks = DungeonTraceChunkMessage.split(capture);
        // With a single piece the ordering checks below would prove nothing.
        assertTrue(chunks.size() > 1);
        Map<UUID, ByteArrayOutputStream> pending = new HashMap<>();
        UUID dm = UUID.randomUUID();
        // Nothing is pending for dm yet, so a join that starts at the second piece must fail.
        assertThrows(DataFormatException.class, () -> DungeonTraceChunkMessage.join(pending, dm, chunks.get(1)));
        DungeonTraceCaptureMessage joined = null;
        for (DungeonTraceChunkMessage chunk : chunks) {
            // Checked before each join, so no piece but the last may return the message.
            assertNull(joined);
            joined = DungeonTraceChunkMessage.join(pending, dm, chunk);
        }
        // The two captures are compared by their encoded bytes, so every field that buffer writes
        // has to match.
        assertArrayEquals(bytes(capture), bytes(joined));
    }

    /**
     * Encodes the capture into a fresh unpooled buffer and copies out all of its readable bytes.
     */
    private static byte[] bytes(DungeonTraceCaptureMessage capture) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        DungeonTraceCaptureMessage.buffer(capture, buf);
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }
}
