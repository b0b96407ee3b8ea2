/*
 * Edits an NPC's conversation script: attitude, greeting and live-replies fields, plus one topic
 * at a time with prev/add/remove/next buttons and title and reply boxes. Every edited value lives
 * in a Draft, and each action first calls store() to copy the widgets into it, then changes the
 * draft and rebuilds or reopens the screen so buildForm reads it back. Confirming serializes the
 * draft, checks its size and sends it under talk.save; closing compares the draft's JSON with the
 * snapshot taken at open and asks before discarding.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.veldavia.dndsheets.ConversationManager;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The conversation editor for an NPC: attitude, greeting, live replies and topics. Saving sends the
 * script JSON through {@code talk.save}.
 */
public class NpcScriptScreen extends SmallFormScreen {
	/**
	 * The same Draft is handed to each new NpcScriptScreen opened after a remove or an oversized
	 * save, so edits carry across instances.
	 */
	private final Draft draft;

	private FormPanelScreen.CycleField attitudeField;
	private FormPanelScreen.CycleField liveField;
	private EditBox greetingBox;
	private EditBox titleBox;
	private EditBox replyBox;

	/** Everything the form edits, kept across widget rebuilds. */
	private static final class Draft {
		final int npcId;
		ConversationManager.Attitude attitude;
		String greeting;
		boolean live;
		final List<ConversationManager.Topic> topics;
		/**
		 * JSON snapshot taken once the fields are set; m_7379_ compares against it to detect
		 * unsaved edits.
		 */
		final String original;
		/**
		 * Index of the shown topic, kept within 0..size-1, and 0 when there are no topics.
		 */
		int current;
		/**
		 * Set after sending or after a confirmed discard; it stops m_7379_ from storing or
		 * prompting again.
		 */
		boolean sent;

		Draft(int npcId, ConversationManager.NpcScript script) {
			this.npcId = npcId;
			this.attitude = script.attitude();
			this.greeting = script.greeting();
			this.live = script.liveReplies();
			// Copied into a mutable list because add, remove and set all change it in place.
			this.topics = new ArrayList<>(script.topics());
			this.original = this.json();
		}

		String json() {
			return new ConversationManager.NpcScript(this.attitude, this.greeting, this.live, this.topics)
					.toJson().toString();
		}
	}

	private NpcScriptScreen(Draft draft) {
		super(Component.m_237115_("gui.dndsheets.npc_script.title"), 4, null);
		this.draft = draft;
	}

	public static void open(int npcEntityId, String scriptJson) {
		// A null parse result falls back to the empty script, so the editor still opens.
		ConversationManager.NpcScript script = ConversationManager.NpcScript.fromJson(scriptJson);
		Minecraft.m_91087_().m_91152_(new NpcScriptScreen(
				new Draft(npcEntityId, script == null ? ConversationManager.NpcScript.EMPTY : script)));
	}

	@Override
	protected int formWidth() {
		return 240;
	}

	@Override
	protected int rowHeight() {
		return 26;
	}

	@Override
	protected void buildForm() {
		ConversationManager.Attitude[] attitudes = ConversationManager.Attitude.values();
		String[] values = new String[attitudes.length];
		String[] labels = new String[attitudes.length];
		// values hold the attitude keys that store() parses back; labels hold only the localized
		// text.
		for (int i = 0; i < attitudes.length; i++) {
			values[i] = attitudes[i].key;
			labels[i] = I18n.m_118938_("gui.dndsheets.attitude." + attitudes[i].key);
		}
		this.attitudeField = this.addCycleButton(I18n.m_118938_("gui.dndsheets.npc_script.attitude"),
				values, labels, this.draft.attitude.ordinal());
		this.greetingBox = this.addField(I18n.m_118938_("gui.dndsheets.npc_script.greeting"),
				this.draft.greeting, 512);
		this.liveField = this.addCycleButton(I18n.m_118938_("gui.dndsheets.npc_script.live"),
				new String[] { "no", "yes" },
				new String[] { I18n.m_118938_("gui.dndsheets.common.no"), I18n.m_118938_("gui.dndsheets.common.yes") },
				this.draft.live ? 1 : 0);

		int y = this.nextRowY();
		int left = this.centerX - this.formWidth() / 2;
		// Four buttons share the width with a 2-pixel gap each; width 240 gives quar 60, so
		// 58-wide buttons at left, left+60, left+120 and left+180.
		int quar = this.formWidth() / 4;
		int count = this.draft.topics.size();

		TomeButton prev = this.m_142416_(TomeButton.of(Component.m_237113_("◀"),
				b -> this.go(-1), left, y, quar - 2, 20));
		prev.f_93623_ = this.draft.current > 0;
		prev.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.dndsheets.npc_script.prev")));

		TomeButton add = this.m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.npc_script.add"),
				b -> this.addTopic(), left + quar, y, quar - 2, 20));
		// The 12-topic cap is enforced only by disabling this button.
		add.f_93623_ = count < 12;

		TomeButton remove = this.m_142416_(TomeButton.of(
				Component.m_237115_("gui.dndsheets.npc_script.remove"), b -> this.removeTopic(),
				left + quar * 2, y, quar - 2, 20));
		remove.f_93623_ = count > 0;

		TomeButton next = this.m_142416_(TomeButton.of(Component.m_237113_("▶"),
				b -> this.go(1), left + quar * 3, y, quar - 2, 20));
		// With no topics, 0 < -1 is false, so next stays disabled.
		next.f_93623_ = this.draft.current < count - 1;
		next.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.dndsheets.npc_script.next")));

		// The selected topic fills the boxes below.
		ConversationManager.Topic topic = count == 0 ? null : this.draft.topics.get(this.draft.current);
		// Shown one-based; current 2 of 5 topics reads "3/5".
		String position = count == 0 ? "0/0" : (this.draft.current + 1) + "/" + count;
		this.titleBox = this.addField(I18n.m_118938_("gui.dndsheets.npc_script.topic_title", position),
				topic == null ? "" : topic.title(), 64);
		this.replyBox = this.addField(I18n.m_118938_("gui.dndsheets.npc_script.topic_reply"),
				topic == null ? "" : topic.reply(), 512);
		// With no topics, the boxes stay read-only.
		this.titleBox.m_94186_(topic != null);
		this.replyBox.m_94186_(topic != null);
	}

	/** Copies the widget values into the draft, including the topic currently shown. */
	private void store() {
		this.draft.attitude = ConversationManager.Attitude.parse(this.attitudeField.value());
		this.draft.greeting = this.greetingBox.m_94155_();
		this.draft.live = this.liveField.value().equals("yes");
		// With no topics there is no entry for the boxes to write back to.
		if (!this.draft.topics.isEmpty()) {
			ConversationManager.Topic t = this.draft.topics.get(this.draft.current);
			// Only title and reply are edited here; the id and per-attitude replies are carried
			// over unchanged.
			this.draft.topics.set(this.draft.current,
					new ConversationManager.Topic(t.id(), this.titleBox.m_94155_(), this.replyBox.m_94155_(),
							t.replyByAttitude()));
		}
	}

	private void go(int step) {
		this.store();
		// Clamped both ways; with 3 topics and current 2, step +1 stays at 2, and an empty list
		// gives max(0, -1) = 0.
		this.draft.current = Math.max(0, Math.min(this.draft.topics.size() - 1, this.draft.current + step));
		// Rebuilding the widgets runs buildForm again, which reads the new current topic into the
		// boxes.
		this.m_232761_();
	}

	private void addTopic() {
		this.store();
		// Picks the lowest free topic_n id; with topic_1 and topic_3 present it yields topic_2.
		int n = 1;
		while (this.idTaken("topic_" + n)) {
			n++;
		}
		this.draft.topics.add(new ConversationManager.Topic("topic_" + n, "", "", new EnumMap<>(ConversationManager.Attitude.class)));
		this.draft.current = this.draft.topics.size() - 1;
		this.m_232761_();
		// titleBox here is the box created by the rebuild, so focus lands on the new topic's
		// title.
		this.m_7522_(this.titleBox);
	}

	private boolean idTaken(String id) {
		return this.draft.topics.stream().anyMatch(t -> t.id().equals(id));
	}

	private void removeTopic() {
		this.store();
		// The remove button is enabled only when topics exist, so current points at an element.
		ConversationManager.Topic t = this.draft.topics.get(this.draft.current);
		ConfirmScreen.ask(Component.m_237110_("gui.dndsheets.npc_script.remove_confirm",
				t.title().isBlank() ? t.id() : t.title()), () -> {
					// The confirm screen has replaced this one, so the callback opens a fresh
					// screen; removing index 4 of 5 clamps current to 3, and removing the last
					// topic gives 0.
					this.draft.topics.remove(this.draft.current);
					this.draft.current = Math.max(0, Math.min(this.draft.current, this.draft.topics.size() - 1));
					Minecraft.m_91087_().m_91152_(new NpcScriptScreen(this.draft));
				});
	}

	@Override
	protected void onConfirm() {
		this.store();
		String json = this.draft.json();
		if (!ConversationManager.NpcScript.fitsWire(json)) {
			// Too big for the packet; reopen with the draft so nothing is lost.
			Minecraft.m_91087_().m_91152_(new NpcScriptScreen(this.draft));
			// The chat warning is skipped when no player is present.
			if (Minecraft.m_91087_().f_91074_ != null) {
				Minecraft.m_91087_().f_91074_.m_5661_(
						Component.m_237115_("gui.dndsheets.npc_script.too_big").m_130940_(ChatFormatting.RED),
						false);
			}
			return;
		}
		// Marked before sending so that a later close neither stores nor asks about discarding.
		this.draft.sent = true;
		DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureActionMessage(this.draft.npcId, "talk.save", json));
	}

	@Override
	public void m_7379_() {
		// store() dereferences the form widgets, so it runs only once they have been built.
		if (!this.draft.sent && this.widgetsReady()) {
			this.store();
		}
		// Edits that serialize to the same JSON as the original count as unchanged and close
		// without a prompt.
		if (!this.draft.sent && !this.draft.json().equals(this.draft.original)) {
			ConfirmScreen.ask(Component.m_237115_("gui.dndsheets.npc_script.discard"), () -> {
				this.draft.sent = true;
				Minecraft.m_91087_().m_91152_(null);
			});
			return;
		}
		Minecraft.m_91087_().m_91152_(null);
	}

	/** Whether the form widgets have been built. */
	private boolean widgetsReady() {
		return this.attitudeField != null && this.greetingBox != null && this.liveField != null;
	}
}
