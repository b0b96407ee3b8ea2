/*
 * Writes a small Letter-size PDF with PDFBox, placing a name, class and strength next to their
 * labels, and imports it either by command or from the Menu's picker. The import runs on another
 * thread, so the tests poll the host one tick at a time until the Import Aria? screen appears.
 * Clicking Yes then fills both the server and the client sheet. The @AfterEach removes every
 * library character the import may have left.
 */
package net.veldavia.dndsheets.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** /dndsheets import and the Menu's file picker: a Roll20 sheet PDF, confirmed, becomes the played sheet; a missing file is named. */
class PdfImportTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void forgetCharacters() {
        CharacterLibrary.all().forEach(c -> CharacterLibrary.delete(c.get(CharacterLibrary.ID).getAsString()));
    }

    /** A one-page sheet laid out as Roll20's: each value above its label, the scores below theirs. */
    private Path sheetPdf() throws IOException {
        // Written inside the temporary gameDir, so each test gets a fresh file.
        Path file = gameDir.resolve("aria.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                // Each entry is text, x, and a distance from the top: Aria at 60 sits above
                // CHARACTER at 80, Wizard 3 above CLASS, and the +1 and 12 below STRENGTH.
                Object[][] words = {{"Aria", 40, 60}, {"CHARACTER", 40, 80}, {"Wizard 3", 250, 65}, {"CLASS", 250, 80},
                        {"STRENGTH", 40, 150}, {"+1", 45, 170}, {"12", 45, 190}};
                for (Object[] w : words) {
                    text.beginText();
                    text.setFont(font, 10);
                    // PDF coordinates start at the bottom, so the top distance is subtracted from
                    // 792, the Letter page height in points; CHARACTER at 80 lands at y 712.
                    text.newLineAtOffset((int) w[1], 792 - (int) w[2]);
                    text.showText((String) w[0]);
                    text.endText();
                }
            }
            // Saved before the document is closed at the end of the try block.
            doc.save(file.toFile());
        }
        return file;
    }

    @Test
    void anImportedSheetIsPlayedOnYes() throws Exception {
        Host host = Host.start(gameDir);
        host.run("/dndsheets import " + sheetPdf());
        // The PDF is read on a thread of its own; the question comes when it is done.
        List<String> seen = List.of();
        // Waits at most 200 × 50 ms, about ten seconds, before the assertion below fails and shows
        // what was seen.
        for (int i = 0; i < 200 && !seen.contains("[screen] Import Aria?"); i++) {
            Thread.sleep(50);
            seen = host.run("wait 1");
        }
        // The summary counts what the PDF held: no spells and no attacks.
        assertTrue(seen.contains("[text] Wizard 3, 0 spells, 0 attacks. This replaces your sheet's fields."), seen::toString);
        host.run("click Yes");
        host.run("wait 1");
        assertEquals("Aria", SheetLoader.getServerSheet(host.player.m_20149_()).get("characterName").getAsString());
        // The score 12, not the +1 above it, becomes the strength field.
        assertEquals("12", SheetLoader.getClientSheet().get("strength").getAsString());
        // A path with no file gives one chat line naming it, with no question screen.
        assertEquals("[chat] No file at nowhere.pdf", host.run("/dndsheets import nowhere.pdf").get(0));
    }

    @Test
    void theMenusImportAsksForThePickedFileAndNothingWhenThePickerIsCancelled() throws Exception {
        Host host = Host.start(gameDir);
        host.run("close");
        host.run("key key.dndsheets.character");
        host.run("click Menu");
        // Nobody picked a file: the dialog is cancelled, on its own thread, and nothing follows.
        host.run("click Import a PDF sheet");
        // Gives the cancelled dialog's thread time to finish before checking that the Menu is
        // still open.
        Thread.sleep(200);
        assertTrue(host.run("wait 1").contains("[screen] Menu"));
        // pick sets the file the next picker will return.
        host.run("pick " + sheetPdf());
        host.run("click Import a PDF sheet");
        List<String> seen = List.of();
        for (int i = 0; i < 200 && !seen.contains("[screen] Import Aria?"); i++) {
            Thread.sleep(50);
            seen = host.run("wait 1");
        }
        assertTrue(seen.contains("[screen] Import Aria?"), seen::toString);
    }
}
