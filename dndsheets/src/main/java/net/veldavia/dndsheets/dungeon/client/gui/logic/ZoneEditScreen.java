/*
 * Shows one zone as a list of tappable rows and edits the zone object in place. Each row's
 * callback changes one field, and where the label must update right away it rebuilds the rows. The
 * box arrives through openNew or setBox, and the from-paste row only sends a snapshot request to
 * the server. Save creates an id from the name if none exists, hands the zone to LogicScreens.put
 * and closes. Hold, release and delete work by id, so they appear only for zones that are not new.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import net.veldavia.dndsheets.client.gui.ConfirmScreen;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicCatalog;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * One zone as a form: name, the box, the held flag, an optional release condition, an optional
 * held message, and the debug buttons (hold now, release now).
 * <p>
 * The box can be captured from the paste by asking the server for a {@code paste_box} snapshot.
 */
public final class ZoneEditScreen extends ListPickerScreen {

    /**
     * Rows change this object directly, and nothing reaches LogicScreens.put until Save is tapped.
     */
    private final DungeonLogic.Zone zone;
    private final boolean isNew;

    private ZoneEditScreen(DungeonLogic.Zone zone, boolean isNew, Screen parent) {
        super(LogicScreens.t("zone.title", LogicScreens.label(zone.name, zone.id == null ? "" : zone.id)), parent);
        this.zone = zone;
        this.isNew = isNew;
    }

    public static void open(DungeonLogic.Zone zone, boolean isNew) {
        // A null zone opens nothing.
        if (zone == null) return;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ZoneEditScreen(zone, isNew, mc.f_91080_));
    }

    /** A fresh zone with a default name, its box (optional) already captured. */
    public static void openNew(int[] box, String dim) {
        DungeonLogic.Zone zone = new DungeonLogic.Zone();
        zone.name = LogicScreens.i18n("zone.default_name");
        zone.dim = dim;
        // The box may be null, in which case the box row shows the no-box prompt.
        zone.box = box;
        open(zone, true);
    }

    /** Sets the zone's box and dimension and rebuilds the rows. */
    public void setBox(int[] box, String dim) {
        // The box and dimension are replaced together so that they always describe the same place.
        zone.box = box;
        zone.dim = dim;
        m_232761_();
    }

    @Override protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected void buildRows() {
        addRow(LogicScreens.t("field.name", LogicScreens.label(zone.name, zone.id)),
                b -> LogicScreens.prompt(LogicScreens.t("field.name_title"), LogicScreens.i18n("field.name_label"),
                        zone.name == null ? "" : zone.name, 64, text -> {
                            // An empty name entry is ignored and the current name is kept.
                            if (!text.isEmpty()) zone.name = text;
                        }));
        // box
        addHeader(LogicScreens.t("zone.box_header"));
        // The box is read as six ints: the first three are one corner and the last three the
        // other. For example, {0,64,0,10,70,10} shows "0 64 0" and "10 70 10".
        int[] box = zone.box;
        addRow(box == null
                        ? LogicScreens.t("zone.no_box").m_130940_(ChatFormatting.GOLD)
                        : LogicScreens.t("zone.box",
                                box[0] + " " + box[1] + " " + box[2], box[3] + " " + box[4] + " " + box[5])
                        .m_130940_(ChatFormatting.GRAY),
                b -> {});
        // This row only sends the request to the server. The box row changes only when a box is
        // supplied through setBox.
        addRow(LogicScreens.t("zone.from_paste"),
                b -> DungeonLogicMessage.toServer(DungeonLogicMessage.Action.SNAPSHOT, "paste_box"));
        addRow(LogicScreens.t("zone.corners_hint").m_130940_(ChatFormatting.GRAY),
                b -> {});
        // held + release
        addHeader(LogicScreens.t("zone.hold_header"));
        addRow(LogicScreens.t("zone.held", LogicScreens.t(zone.held ? "opt.yes" : "opt.no")),
                b -> {
                    // The flag flips locally, and the rebuild shows the new yes/no. The server
                    // hears of it only on Save.
                    zone.held = !zone.held;
                    m_232761_();
                });
        // Exactly one of two states shows: the add prompt when there is no condition, or a
        // removable row when there is one.
        if (zone.release == null) {
            addRow(LogicScreens.t("zone.release_none").m_130940_(ChatFormatting.GRAY), b -> {});
            // The chosen condition replaces the release field, and this callback does not rebuild
            // the rows.
            addRow(LogicScreens.t("zone.release_add"),
                    b -> ActionPickScreen.open(LogicCatalog.Slot.CONDITION, piece -> zone.release = piece));
        } else {
            addRow(Component.m_237113_("✕ ").m_7220_(LogicScreens.t("zone.release_when",
                            LogicScreens.describe(zone.release, LogicCatalog.Slot.CONDITION))),
                    b -> {
                        // The release is cleared and the rows rebuild, so the add prompt returns.
                        zone.release = null;
                        m_232761_();
                    });
        }
        // message
        addRow(LogicScreens.t("zone.message",
                        zone.message != null && !zone.message.isBlank()
                                ? Component.m_237113_(zone.message)
                                : LogicScreens.t("door.message.generic")),
                b -> LogicScreens.prompt(LogicScreens.t("door.message_title"), LogicScreens.i18n("field.text_optional"),
                        zone.message == null ? "" : zone.message, 128, text -> zone.message = text.isEmpty() ? null : text));
        // actions + save/delete
        addHeader(LogicScreens.t("common.actions"));
        // Hold and release send the zone id, which a new zone does not have until it is saved.
        if (!isNew) {
            addRow(LogicScreens.t("zone.hold_now"),
                    b -> LogicScreens.set(DungeonLogicMessage.Action.ZONE, zone.id, "hold"));
            addRow(LogicScreens.t("zone.release_now"),
                    b -> LogicScreens.set(DungeonLogicMessage.Action.ZONE, zone.id, "release"));
        }
        addRow(LogicScreens.t("common.save").m_130940_(ChatFormatting.GREEN), b -> {
            // An id is created only once, so renaming a saved zone keeps its id.
            if (zone.id == null)
                zone.id = LogicScreens.newId(zone.name, LogicScreens.ids("zone"));
            LogicScreens.put("zone", zone);
            m_7379_();
        });
        // After confirmation the zone is deleted by id, and the client returns straight to this
        // screen's parent.
        if (!isNew)
            addRow(LogicScreens.t("common.delete").m_130940_(ChatFormatting.RED),
                    b -> ConfirmScreen.ask(f_96539_, () -> {
                        LogicScreens.delete("zone", zone.id);
                        Minecraft.m_91087_().m_91152_(parentScreen());
                    }));
    }
}
