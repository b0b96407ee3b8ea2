package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The server's sheets: kept in the world folder, and found again after a restart. */
class SheetLoaderTest {
    @TempDir
    Path gameDir;

    @Test
    void aSavedSheetIsLoadedAgainAfterARestart() {
        Host host = Host.start(gameDir);
        String uuid = host.player.m_20149_();
        assertNull(SheetLoader.getServerSheet(uuid));
        SheetLoader.makeNew("Dev", uuid);
        JsonObject sheet = SheetLoader.getServerSheet(uuid);
        assertSame(sheet, SheetLoader.getServerSheet(uuid));
        assertEquals("New Sheet", sheet.get("characterName").getAsString());
        sheet.addProperty("hitPoints", "7");
        SheetLoader.saveServer(sheet, uuid);

        Host again = Host.start(gameDir);
        assertEquals(uuid, again.player.m_20149_());
        JsonObject loaded = SheetLoader.getServerSheet(uuid);
        assertEquals("7", loaded.get("hitPoints").getAsString());
        assertEquals(7, loaded.getAsJsonArray("checks").size());
        assertEquals(18, loaded.getAsJsonArray("skills").size());
    }
}
