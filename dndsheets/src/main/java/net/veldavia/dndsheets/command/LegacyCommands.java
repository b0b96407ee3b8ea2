/*
 * Rewrites legacy "dnd<word>" commands into the /dnd command tree at the moment they are
 * dispatched. onCommand intercepts each command event and skips input already in the new form. It
 * asks rewrite for a replacement from the ordered RULES list, then swaps the event's parse results
 * for a fresh parse of that replacement against the same source. Players then get a chat notice
 * showing the new form, while other sources log one warning per distinct input line, tracked in
 * the shared LOGGED set. On server start, checkExamples parses the new-form side of EXAMPLES and
 * warns about any that do not resolve to a runnable command.
 */
package net.veldavia.dndsheets.command;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.veldavia.dndsheets.DndsheetsMod;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bridge for the old 'dnd...' command names. Each old form is rewritten to
 * its place in the /dnd tree and run there; players are shown the new form
 * with a click-to-suggest link, other sources log it once per old name.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class LegacyCommands {

    /** When the old command names stop working. One constant, read by
     *  both the log lines and the in-game suggestion. */
    public static final String REMOVE_IN = "2.5.0";

    /**
     * Only static members are used, so instances are never needed.
     */
    private LegacyCommands() {}

    /** Legacy form -> new form, matched against the whole input (^...$). */
    public static final List<Map.Entry<Pattern, String>> RULES = List.of(
        rule("dndchar(.*)",                        "dnd char$1"),
        // /dndsheet item subcommands -> /dnd sheet item
        rule("dndsheet (turn|rage|secondwind|inspiration|wildshape|metamagic" +
             "|smite|huntermark|shield|counterspell)items? (.+)",
             "dnd sheet item $1 $2"),
        rule("dndsheet restkit (.+)",              "dnd sheet item restkit $1"),
        rule("dndsheet levelup (.+)",              "dnd sheet level $1 up"),
        rule("dndsheet set(level|ac|slots|roll) (.+)", "dnd sheet $1 $2"),
        rule("dndsheet (.+)",                      "dnd sheet $1"),
        rule("dndnotes give (.+)",                 "dnd sheet item notes $1"),
        rule("dndmonsters (dmtool|movetool) (.+)", "dnd sheet item $1 $2"),
        // /dndmonsters content verbs -> /dnd content
        rule("dndmonsters (load|list)(.*)",        "dnd content $1 monster$2"),
        // /dndmonsters verbs that moved to the live-entity surface
        rule("dndmonsters bind clear (.+)",        "dnd monster bind $1"),
        rule("dndmonsters attack clear (.+)",      "dnd monster attack remove $1"),
        // anything else left under /dndmonsters is live-entity stuff
        rule("dndmonsters (.+)",                   "dnd monster $1"),
        rule("dndencounters spawn (.+)",           "dnd monster encounter $1"),
        rule("dndencounters (load|list)(.*)",      "dnd content $1 encounter$2"),
        // singulars regularized to match content kinds
        rule("dnditems give (\\S+) \"?([^\"]+)\"?", "dnd content give item $1 $2"),
        rule("dnditems unattune \"?([^\"]+)\"?",   "dnd content attune $1 off"),
        rule("dnditems (info|attune) \"?([^\"]+)\"?","dnd content $1 $2"),
        rule("dnditems (load|list)(.*)",           "dnd content $1 item$2"),
        rule("dndweapons give (.+)",               "dnd content give weapon $1"),
        rule("dndweapons (load|list)(.*)",         "dnd content $1 weapon$2"),
        rule("dndspells learn (.+)",               "dnd content give spell $1"),
        rule("dndspells staff (.+)",               "dnd content staff $1"),
        rule("dndspells (load|list)(.*)",          "dnd content $1 spell$2"),
        rule("dndtraits grant (.+)",               "dnd content give trait $1"),
        rule("dndtraits (load|list)(.*)",          "dnd content $1 trait$2"),
        rule("dndpresets apply (.+)",              "dnd content give preset $1"),
        rule("dndpresets (load|list)(.*)",         "dnd content $1 preset$2"),
        rule("dndoptions (load|list) (.+)",        "dnd content $1 $2"),
        // combat commands -> /dnd combat
        rule("dndturns(.*)",                       "dnd combat$1"),
        rule("dndvision(.*)",                      "dnd combat vision$1"),
        rule("dndsolo(.*)",                        "dnd combat solo$1"),
        rule("dnddistance(.*)",                    "dnd combat distance$1"),
        rule("dndrolls(.*)",                       "dnd rolls$1"),
        rule("dndguide",                           "dnd guide"),
        rule("dndcompendium",                      "dnd compendium"),
        rule("dndjournal list",                    "dnd journal"),
        rule("dndjournal hide (.+)",               "dnd journal party $1 off"),
        rule("dndjournal(.*)",                     "dnd journal$1"),
        rule("dnddungeon gui",                     "dnd dungeon"),
        rule("dnddungeon(.*)",                     "dnd dungeon$1"),
        rule("dndspecies (sync|choose)(class|background)", "dnd species $1 $2"),
        rule("dndspecies (sync|choose)",           "dnd species $1 race"),
        rule("dndspecies load (.+)",               "dnd content load species $1"),
        rule("dndspecies loadbackground (.+)",     "dnd content load background $1"),
        rule("dndrp(.*)",                          "dnd rp$1")
    );

    /** Sample legacy invocations with their expected new form. Checked at
     *  startup by checkExamples. */
    public static final List<Map.Entry<String, String>> EXAMPLES = List.of(
        Map.entry("dndchar",                          "dnd char"),
        Map.entry("dndchar switch Aria",              "dnd char switch Aria"),
        Map.entry("dndsheet rageitem @a",             "dnd sheet item rage @a"),
        Map.entry("dndsheet turnitems @a",            "dnd sheet item turn @a"),
        Map.entry("dndsheet restkit @a",              "dnd sheet item restkit @a"),
        Map.entry("dndsheet levelup @a",              "dnd sheet level @a up"),
        Map.entry("dndsheet setlevel @a 5",           "dnd sheet level @a 5"),
        Map.entry("dndsheet setac @a 15",             "dnd sheet ac @a 15"),
        Map.entry("dndsheet gold @a add 10",          "dnd sheet gold @a add 10"),
        Map.entry("dndnotes give @a",                 "dnd sheet item notes @a"),
        Map.entry("dndmonsters dmtool @a",            "dnd sheet item dmtool @a"),
        Map.entry("dndmonsters list",                 "dnd content list monster"),
        Map.entry("dndmonsters load monsters",        "dnd content load monster monsters"),
        Map.entry("dndmonsters bind clear @e[limit=1]", "dnd monster bind @e[limit=1]"),
        Map.entry("dndmonsters attack clear @e[limit=1]", "dnd monster attack remove @e[limit=1]"),
        Map.entry("dndmonsters spawn dndsheets:goblin 2", "dnd monster spawn dndsheets:goblin 2"),
        Map.entry("dndencounters spawn dndsheets:ambush", "dnd monster encounter dndsheets:ambush"),
        Map.entry("dndencounters list",               "dnd content list encounter"),
        Map.entry("dnditems give @a \"dndsheets:bag_of_holding\"", "dnd content give item @a dndsheets:bag_of_holding"),
        Map.entry("dnditems unattune \"dndsheets:cloak\"", "dnd content attune dndsheets:cloak off"),
        Map.entry("dnditems info \"dndsheets:cloak\"", "dnd content info dndsheets:cloak"),
        Map.entry("dnditems list",                    "dnd content list item"),
        Map.entry("dndweapons give @a dndsheets:longsword 2", "dnd content give weapon @a dndsheets:longsword 2"),
        Map.entry("dndweapons list",                  "dnd content list weapon"),
        Map.entry("dndspells learn @a dndsheets:fireball", "dnd content give spell @a dndsheets:fireball"),
        Map.entry("dndspells staff @a dndsheets:fireball", "dnd content staff @a dndsheets:fireball"),
        Map.entry("dndspells load spells",            "dnd content load spell spells"),
        Map.entry("dndtraits grant @a dndsheets:darkvision", "dnd content give trait @a dndsheets:darkvision"),
        Map.entry("dndtraits list",                   "dnd content list trait"),
        Map.entry("dndpresets apply @a dndsheets:fighter", "dnd content give preset @a dndsheets:fighter"),
        Map.entry("dndpresets list",                  "dnd content list preset"),
        Map.entry("dndoptions list class",            "dnd content list class"),
        Map.entry("dndturns next",                    "dnd combat next"),
        Map.entry("dndvision on",                     "dnd combat vision on"),
        Map.entry("dndsolo",                          "dnd combat solo"),
        Map.entry("dnddistance @p",                   "dnd combat distance @p"),
        Map.entry("dndrolls 5",                       "dnd rolls 5"),
        Map.entry("dndguide",                         "dnd guide"),
        Map.entry("dndcompendium",                    "dnd compendium"),
        Map.entry("dndjournal list",                  "dnd journal"),
        Map.entry("dndjournal hide e1",               "dnd journal party e1 off"),
        Map.entry("dndjournal publish The road",      "dnd journal publish The road"),
        Map.entry("dnddungeon gui",                   "dnd dungeon"),
        Map.entry("dnddungeon undopaste",             "dnd dungeon undopaste"),
        Map.entry("dndspecies chooseclass",           "dnd species choose class"),
        Map.entry("dndspecies sync",                  "dnd species sync race"),
        Map.entry("dndspecies load races",            "dnd content load species races"),
        Map.entry("dndspecies loadbackground backgrounds", "dnd content load background backgrounds"),
        Map.entry("dndrp look",                       "dnd rp look")
    );

    /**
     * Builds one rule: the pattern is wrapped in ^...$ and compiled once, when the class loads.
     * The replacement text refers to the pattern's capture groups as $1, $2 and so on.
     */
    private static Map.Entry<Pattern, String> rule(String regex, String to) {
        return Map.entry(Pattern.compile("^" + regex + "$"), to);
    }

    /** The new form for an old command, or empty when no rule matches.
     *  Pure. */
    public static Optional<String> rewrite(String command) {
        // Rules are tried in list order and the first match wins, so narrow forms must sit above
        // the catch-all for the same old name. "dndsheet setlevel @a 5" hits "dndsheet
        // set(level|ac|slots|roll) (.+)" and becomes "dnd sheet level @a 5"; if "dndsheet (.+)"
        // came first it would become "dnd sheet setlevel @a 5". "dndmonsters bind clear" and
        // "dndjournal list" likewise precede their general rules.
        for (var rule : RULES) {
            var m = rule.getKey().matcher(command);
            // matches() needs the whole input to fit, so replaceFirst turns the entire string into
            // the template. For "dndchar switch Aria", $1 is " switch Aria" with its leading
            // space, giving "dnd char switch Aria". In "dnditems give @a
            // \"dndsheets:bag_of_holding\"" the optional quotes lie outside group 2, so they are
            // dropped.
            if (m.matches())
                return Optional.of(m.replaceFirst(rule.getValue()));
        }
        // Empty tells onCommand to leave the event untouched.
        return Optional.empty();
    }

    /**
     * Full input strings already warned about for non-player sources, kept for as long as the
     * class stays loaded. Because the key is the whole line, "dndturns next" and "dndturns end"
     * each log once.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        var parse = event.getParseResults();
        // The raw typed text: the rules match against it and LOGGED stores it.
        var command = parse.getReader().getString();
        // New-form commands ("dnd ...") are left alone.
        if (command.length() <= 3 || !command.startsWith("dnd")
                || command.charAt(3) == ' ')
            return;
        // Input reaching here has more than three characters, starts with "dnd" and has no space
        // after it, e.g. "dndsheet gold @a add 10". The length test keeps charAt(3) in range, and
        // it lets a bare "dnd" through untouched.
        var replacement = rewrite(command);
        // Unmatched legacy-looking input is left as typed and goes through normal dispatch.
        if (replacement.isEmpty())
            return;
        // Reusing the original source means the new form runs for the same sender.
        var source = parse.getContext().getSource();
        // The replacement is parsed with no leading slash, matching the rule outputs. Replacing
        // the event's parse results makes dispatch run the new form instead of the old.
        var reparsed = source.m_81377_().m_129892_()
                .m_82094_().parse(replacement.get(), source);
        // Run the new form in place of the old one.
        event.setParseResults(reparsed);

        // Player senders get the notice every time they use an old name; all other sources fall
        // through to the logged branch.
        if (source.m_81373_() instanceof ServerPlayer player) {
            // The "chat.dndsheets.command.moved" message gets two arguments. The first is the new
            // command in aqua, which when clicked suggests it into the chat box; the second is
            // REMOVE_IN. The whole line is gray.
            player.m_213846_(Component.m_237110_(
                    "chat.dndsheets.command.moved",
                    Component.m_237113_("/" + replacement.get()).m_130938_(style -> style
                        .m_131140_(ChatFormatting.AQUA)
                        .m_131142_(new ClickEvent(
                                ClickEvent.Action.SUGGEST_COMMAND,
                                "/" + replacement.get()))),
                    REMOVE_IN).m_130940_(ChatFormatting.GRAY));
        } else if (LOGGED.add(command)) {
            // Console and command blocks get one line per old name per launch.
            DndsheetsMod.LOGGER.warn(
                    "Old command '/{}' ran as '/{}'. The old name stops working in {}.",
                    command, replacement.get(), REMOVE_IN);
        }
    }

    /** Warns about each example whose new form does not parse to a
     *  runnable command in the new tree. */
    @SubscribeEvent
    public static void checkExamples(ServerStartedEvent event) {
        // Test parses use the server's dispatcher and a source obtained from the server, not any
        // player.
        var dispatcher = event.getServer().m_129892_().m_82094_();
        var source = event.getServer().m_129893_();
        // Null when nothing is registered under "dnd", in which case every example is skipped.
        var dnd = dispatcher.getRoot().getChild("dnd");
        for (var example : EXAMPLES) {
            // The second word of the new form names the /dnd area. "dnd content give item @a
            // dndsheets:bag_of_holding" gives "content". Every example has at least two words, so
            // index 1 exists.
            var moved = example.getValue().split(" ")[1];
            // Only rows whose area exists under /dnd are checked.
            if (dnd == null || dnd.getChild(moved) == null) continue;
            // Only the new-form value is parsed; the legacy key is not passed through rewrite
            // here.
            var reparsed = dispatcher.parse(example.getValue(), source);
            // A warning fires on any of three failures. One is a parse exception. Another is
            // leftover unread input, meaning trailing words that no node accepted. The third is a
            // final node with no command, meaning parsing stopped where more arguments are needed.
            if (!reparsed.getExceptions().isEmpty()
                    || reparsed.getReader().canRead()
                    || reparsed.getContext().getCommand() == null)
                DndsheetsMod.LOGGER.warn(
                        "Legacy command example '/{}' does not parse in the new tree.",
                        example.getValue());
        }
    }
}
