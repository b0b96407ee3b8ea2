package net.veldavia.dndsheets.importer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Imports a Roll20 character sheet PDF into sheet JSON. Fields are located by their printed labels
 * rather than by exact coordinates. Anything it can't read is reported as a warning and left
 * for the player to fill in by hand.
 */
public class Roll20PdfImporter {

	/**
	 * ABILITIES, ABILITY_KEYS, ABILITY_VARS and SAVE_NAMES are parallel: index i names the same
	 * ability in each.
	 */
	private static final String[] ABILITIES = {"STRENGTH", "DEXTERITY", "CONSTITUTION", "INTELLIGENCE", "WISDOM", "CHARISMA"};
	private static final String[] ABILITY_KEYS = {"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"};
	private static final String[] ABILITY_VARS = {"$str", "$dex", "$con", "$int", "$wis", "$cha"};
	private static final String[] SAVE_NAMES = {"Strength", "Dexterity", "Constitution", "Intelligence", "Wisdom", "Charisma"};
	/** Skills in the exact order the sheet template uses. */
	private static final String[] SKILLS = {"Athletics", "Acrobatics", "Sleight of Hand", "Stealth", "Arcana", "History",
			"Investigation", "Nature", "Religion", "Animal Handling", "Insight", "Medicine", "Perception", "Survival",
			"Deception", "Intimidation", "Performance", "Persuasion"};
	/**
	 * Index into ABILITIES for each entry of SKILLS, position for position: Athletics uses 0
	 * (Strength), Arcana uses 3 (Intelligence).
	 */
	private static final int[] SKILL_ABILITY = {0, 1, 1, 1, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5};

	private static final Pattern SCHOOL_LINE = Pattern.compile("^(Abjuration|Conjuration|Divination|Enchantment|Evocation|Illusion|Necromancy|Transmutation) (cantrip|\\d)$", Pattern.CASE_INSENSITIVE);
	private static final String[] CARD_FIELDS = {"Casting Time:", "Range:", "Target:", "Components:", "Duration:", "Description:", "At Higher Levels:"};
	private static final String[] DAMAGE_TYPES = {"Acid", "Bludgeoning", "Cold", "Fire", "Force", "Lightning", "Necrotic", "Piercing", "Poison", "Psychic", "Radiant", "Slashing", "Thunder", "Healing"};

	/** One positioned, cleaned word on a page. */
	public record Word(int page, float x, float x2, float y, float size, String text) {
		boolean is(String s) {return text.equals(s);}
	}

	/** Result of an import: the sheet JSON plus human-readable warnings for the bits it couldn't do. */
	public static class Result {
		public final JsonObject sheet = new JsonObject();
		public final List<String> warnings = new ArrayList<>();
		public int spellCount, attackCount;
	}

	private final List<Word> words;
	private final Result result = new Result();

	private Roll20PdfImporter(List<Word> words) {
		this.words = words;
	}

	public static Result importFile(File file) throws IOException {
		try (PDDocument doc = Loader.loadPDF(file)) {
			return importDocument(doc);
		}
	}

	public static Result importDocument(PDDocument doc) throws IOException {
		Roll20PdfImporter importer = new Roll20PdfImporter(extractWords(doc));
		// Both labels must be on page 1; anything else is rejected before parsing writes any
		// output.
		if (importer.find(1, "CHARACTER").isEmpty() || importer.find(1, "STRENGTH").isEmpty())
			throw new IOException("This doesn't look like a Roll20 character sheet PDF.");
		importer.parse();
		return importer.result;
	}

	// ---- text extraction ----

	/** Extracts words with their positions, splitting each text run at blank glyphs. */
	static List<Word> extractWords(PDDocument doc) throws IOException {
		List<Word> out = new ArrayList<>();
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String text, List<TextPosition> positions) {
				StringBuilder sb = new StringBuilder();
				TextPosition first = null, last = null;
				for (TextPosition tp : positions) {
					String u = tp.getUnicode();
					// A blank glyph ends the current word; first is reset so the next glyph starts
					// a new one.
					if (u == null || u.isBlank()) {
						flush(sb, first, last);
						first = null;
					} else {
						if (first == null) first = tp;
						last = tp;
						sb.append(u);
					}
				}
				flush(sb, first, last);
			}

			private void flush(StringBuilder sb, TextPosition first, TextPosition last) {
				String t = clean(sb.toString());
				if (first != null && !t.isEmpty())
					out.add(new Word(getCurrentPageNo(), first.getXDirAdj(), last.getXDirAdj() + last.getWidthDirAdj(), first.getYDirAdj(), first.getFontSizeInPt(), t));
				sb.setLength(0);
			}
		};
		// Without position sorting, runs would arrive in content-stream order instead of reading
		// order.
		stripper.setSortByPosition(true);
		stripper.getText(doc); // drives writeString; the return value isn't needed
		return out;
	}

	static String clean(String s) {
		// Drop zero-width glyphs and normalise typographic punctuation.
		return s.replace("\u200b", "").replace("\u2060", "")
				.replace('\u00a0', ' ')              // nbsp
				.replace('\u2019', '\'').replace('\u2018', '\'')
				.replace('\u201c', '"').replace('\u201d', '"')
				.replace('\u2014', '-').replace('\u2013', '-')
				.trim();
	}

	// ---- positional helpers ----

	private List<Word> find(int page, String text) {
		return words.stream().filter(w -> w.page == page && w.is(text)).toList();
	}

	private Word first(int page, String text) {
		List<Word> l = find(page, text);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Words in a rectangle (x in [x0,x1), y in [y0,y1]), in reading order. */
	private List<Word> box(int page, float x0, float x1, float y0, float y1) {
		return words.stream()
				.filter(w -> w.page == page && w.x >= x0 && w.x < x1 && w.y >= y0 && w.y <= y1)
				.sorted(Comparator.comparingDouble((Word w) -> Math.round(w.y)).thenComparingDouble(w -> w.x))
				.toList();
	}

	private static String join(List<Word> ws) {
		StringBuilder sb = new StringBuilder();
		for (Word w : ws) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(w.text);
		}
		return sb.toString().trim();
	}

	private static Integer parseInt(String s) {
		// Example: "+5" gives 5, "-1" gives -1, "16(3)" gives 16; text without a leading number
		// gives null.
		Matcher m = Pattern.compile("^[+]?(-?\\d+)").matcher(s.trim());
		return m.find() ? Integer.parseInt(m.group(1)) : null;
	}

	private static boolean isNumber(String s) {return s.matches("[+-]?\\d+(\\(\\d+\\))?");}

	/** Group words into lines by baseline (page, y), each line left-to-right. */
	private static List<List<Word>> lines(List<Word> ws) {
		List<Word> sorted = new ArrayList<>(ws);
		sorted.sort(Comparator.comparingInt((Word w) -> w.page).thenComparingDouble(w -> w.y).thenComparingDouble(w -> w.x));
		List<List<Word>> out = new ArrayList<>();
		for (Word w : sorted) {
			List<Word> cur = out.isEmpty() ? null : out.get(out.size() - 1);
			// Each word is compared with the line's first word rather than its last, so small
			// baseline drift can't chain into a taller line.
			if (cur != null && cur.get(0).page == w.page && Math.abs(cur.get(0).y - w.y) < 2.5f)
				cur.add(w);
			else {
				List<Word> nl = new ArrayList<>();
				nl.add(w);
				out.add(nl);
			}
		}
		for (List<Word> l : out)
			l.sort(Comparator.comparingDouble(w -> w.x));
		return out;
	}

	// ---- parsing ----

	private void parse() {
		JsonObject s = result.sheet;
		parseHeader(s);
		int[] scores = parseAbilities(s);
		int prof = parseProficiency(s);
		// Needs the scores and proficiency bonus from the two previous steps to turn printed
		// totals into roll expressions.
		parseCombatRow(s, scores, prof);
		parseSavesAndSkills(s, scores, prof);
		// Attack rows are read before the spell cards because the cards take their damage from
		// them.
		List<String[]> attackRows = parseAttackTables();
		parseSpellcasting(s);
		parseSpellCards(s, attackRows);
		buildAttacks(s, attackRows);
	}

	/** Header block: each field is "value directly above its label", within the label's column. */
	private void parseHeader(JsonObject s) {
		Word nameLabel = first(1, "CHARACTER");
		Word classLabel = first(1, "CLASS");
		Word bgLabel = first(1, "BACKGROUND");
		Word playerLabel = first(1, "PLAYER");
		Word raceLabel = first(1, "RACE");
		Word alignLabel = first(1, "ALIGNMENT");

		if (nameLabel != null) {
			float right = classLabel != null ? classLabel.x - 5 : 250;
			// The name sits up to 45pt above its label, the other header fields within 18pt; each
			// field's right edge is the next label's left edge.
			String name = join(box(1, 0, right, nameLabel.y - 45, nameLabel.y - 4));
			if (!name.isEmpty()) s.addProperty("characterName", name);
		}
		if (classLabel != null) {
			float right = bgLabel != null ? bgLabel.x - 2 : classLabel.x + 100;
			String classLevel = join(box(1, classLabel.x - 2, right, classLabel.y - 18, classLabel.y - 4));
			if (!classLevel.isEmpty()) {
				s.addProperty("characterClass", classLevel);
				int level = 0;
				Matcher m = Pattern.compile("(\\d+)").matcher(classLevel);
				while (m.find()) level += Integer.parseInt(m.group(1));
				if (level > 0) s.addProperty("level", String.valueOf(level));
				String hd = hitDieFor(classLevel);
				if (hd != null) s.addProperty("hitDiceTypes", hd);
			}
		}
		if (bgLabel != null) {
			float right = playerLabel != null ? playerLabel.x - 2 : bgLabel.x + 110;
			String bg = join(box(1, bgLabel.x - 2, right, bgLabel.y - 18, bgLabel.y - 4));
			// Drops a parenthetical cut off by an ellipsis, e.g. "Sage (Res..." becomes "Sage".
			bg = bg.replaceAll("\\s*\\([^)]*\u2026$", "").replace("\u2026", "").trim();
			if (!bg.isEmpty()) s.addProperty("background", bg);
		}
		if (raceLabel != null) {
			float right = alignLabel != null ? alignLabel.x - 2 : raceLabel.x + 100;
			String race = join(box(1, raceLabel.x - 2, right, raceLabel.y - 18, raceLabel.y - 4));
			if (!race.isEmpty()) s.addProperty("characterRace", race);
		}
	}

	private static String hitDieFor(String classLevel) {
		// Combine the hit dice of each distinct class in a multiclass ("Cleric 10/Wizard 4" -> d8, d6).
		String c = classLevel.toLowerCase(Locale.ROOT);
		List<String> dice = new ArrayList<>();
		String[][] table = {{"barbarian", "d12"}, {"fighter", "d10"}, {"paladin", "d10"}, {"ranger", "d10"},
				{"bard", "d8"}, {"cleric", "d8"}, {"druid", "d8"}, {"monk", "d8"}, {"rogue", "d8"}, {"warlock", "d8"}, {"artificer", "d8"},
				{"sorcerer", "d6"}, {"wizard", "d6"}};
		for (String[] e : table)
			if (c.contains(e[0]) && !dice.contains(e[1])) dice.add(e[1]);
		// Dice come out in table order, not in the order the classes are written, and each die
		// appears once.
		return dice.isEmpty() ? null : String.join(", ", dice);
	}

	/** Each ability's numbers sit in a band below its label. */
	private int[] parseAbilities(JsonObject s) {
		int[] scores = new int[6];
		for (int i = 0; i < 6; i++) {
			// A score that can't be read stays 10, whose modifier is 0, so later rolls still
			// resolve.
			scores[i] = 10;
			Word label = first(1, ABILITIES[i]);
			if (label == null) {
				result.warnings.add("Couldn't find " + ABILITIES[i]);
				continue;
			}
			// Score sits just below its label; gather numbers in a band under it, in reading order
			List<Word> below = box(1, label.x - 15, label.x + 45, label.y + 4, label.y + 60).stream()
					.filter(w -> isNumber(w.text)).toList();
			// the score is the last number in the band
			if (below.size() >= 2) {
				Integer score = parseInt(below.get(below.size() - 1).text);
				if (score != null) {
					scores[i] = score;
					s.addProperty(ABILITY_KEYS[i], String.valueOf(score));
				}
			} else result.warnings.add("Couldn't read the " + ABILITIES[i].toLowerCase(Locale.ROOT) + " score");
		}
		return scores;
	}

	private int parseProficiency(JsonObject s) {
		Word label = first(1, "PROFICIENCY");
		if (label != null) for (Word w : box(1, label.x - 45, label.x - 2, label.y - 10, label.y + 4))
			if (isNumber(w.text)) {
				// isNumber has already matched, so parseInt cannot return null here.
				int p = parseInt(w.text);
				s.addProperty("proficiencyBonus", String.valueOf(p));
				return p;
			}
		result.warnings.add("Couldn't read the proficiency bonus");
		// Used as the fallback bonus when the label or its number is missing.
		return 2;
	}

	/**
	 * floorDiv rounds down for odd scores below 10: 9 gives -1, where plain division would give 0.
	 */
	private static int mod(int score) {return Math.floorDiv(score - 10, 2);}

	/** Turn the printed total into a dice expression, recognising the proficiency/expertise variables. */
	private static String rollFor(int total, int ability, int[] scores, int prof) {
		// Example: a printed +5 with a score of 14 (modifier 2) leaves 3; with proficiency 3 that
		// becomes "1d20 + $dex + $prof", with proficiency 2 it falls through to "1d20 + $dex + 3".
		int diff = total - mod(scores[ability]);
		StringBuilder sb = new StringBuilder("1d20 + ").append(ABILITY_VARS[ability]);
		if (diff == 0) return sb.toString();
		if (diff == prof) return sb.append(" + $prof").toString();
		if (diff == prof * 2) return sb.append(" + $prof + $prof").toString();
		// Integer division, so proficiency 3 gives a half of 1.
		if (diff == prof / 2 && diff > 0) return sb.append(" + $hprof").toString();
		return sb.append(diff > 0 ? " + " : " - ").append(Math.abs(diff)).toString();
	}

	/** Hit points, armor class, initiative, speed and hit dice. */
	private void parseCombatRow(JsonObject s, int[] scores, int prof) {
		Word hp = first(1, "Maximum");
		if (hp != null) for (Word w : box(1, hp.x2, hp.x2 + 120, hp.y - 4, hp.y + 4))
			if (isNumber(w.text)) {
				s.addProperty("hitPointsMax", String.valueOf(parseInt(w.text)));
				s.addProperty("hitPoints", String.valueOf(parseInt(w.text)));
				break;
			}
		Word str = first(1, "STRENGTH");
		Word profLabel = first(1, "PROFICIENCY");
		Word classLabel = first(1, "CLASS");
		if (str != null && profLabel != null) {
			// The row between STRENGTH's label and PROFICIENCY's label holds AC, Initiative and Speed;
			// the search starts 50pt left of CLASS.
			float x0 = classLabel != null ? classLabel.x - 50 : 200;
			// In reading order the three numbers are armor class, initiative and speed.
			List<Word> row = box(1, x0, x0 + 160, str.y - 12, profLabel.y - 4).stream()
					.filter(w -> isNumber(w.text)).toList();
			if (row.size() >= 3) {
				s.addProperty("armorClass", String.valueOf(parseInt(row.get(0).text)));
				s.addProperty("speed", String.valueOf(parseInt(row.get(2).text)));
				JsonArray checks = defaultChecks();
				// Slot 6 is initiative, rolled from Dexterity (ability index 1).
				checks.set(6, new JsonPrimitive(rollFor(parseInt(row.get(1).text), 1, scores, prof)));
				s.add("checks", checks);
			} else result.warnings.add("Couldn't read armor class / initiative / speed");
		}
		// hit dice total (under TEMPORARY)
		Word temp = first(1, "TEMPORARY");
		if (temp != null) for (Word w : box(1, temp.x - 10, temp.x + 60, temp.y + 8, temp.y + 40))
			if (isNumber(w.text)) {
				s.addProperty("hitDice", String.valueOf(parseInt(w.text)));
				break;
			}
	}

	/** The 7 stat-check rolls in the order the standard sheet template expects. */
	private static JsonArray defaultChecks() {
		JsonArray checks = new JsonArray();
		for (String v : ABILITY_VARS) checks.add("1d20 + " + v);
		// Entries 0-5 follow ABILITY_VARS; this seventh entry is initiative.
		checks.add("1d20 + $dex"); // initiative
		return checks;
	}

	/** Saving throws and skills: numeric-led lines in the column under SAVING, above SKILLS. */
	private void parseSavesAndSkills(JsonObject s, int[] scores, int prof) {
		Word savesLabel = first(1, "SAVING");
		Word skillsLabel = first(1, "SKILLS");
		if (savesLabel == null || skillsLabel == null) {
			result.warnings.add("Couldn't find saving throws / skills");
			return;
		}
		Word profLabel = first(1, "PROFICIENCY");
		float top = profLabel != null ? profLabel.y + 6 : 0;
		// saves + skills share a column band; each line is a number followed by a name
		List<Word> col = box(1, savesLabel.x - 12, savesLabel.x + 90, top, skillsLabel.y - 2);
		List<Integer> numbers = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (List<Word> line : lines(col)) {
			if (line.size() < 2 || !isNumber(line.get(0).text)) continue;
			numbers.add(parseInt(line.get(0).text));
			names.add(join(line.subList(1, line.size())));
		}
		// At least six numbered lines are needed, as many as there are saves.
		if (names.size() < 6) {
			result.warnings.add("Couldn't read the saving throws / skills");
			return;
		}
		// Saves come first, in order; the rest are skills. Match each line by name, not position, so
		// a missing/unreadable skill can never shift the whole list out of alignment.
		JsonArray saves = new JsonArray();
		String[] skills = new String[SKILLS.length];
		for (int i = 0; i < names.size(); i++) {
			String n = names.get(i).replace("\u2026", "");
			int save = indexOf(SAVE_NAMES, n);
			// A save is accepted only when it arrives in Strength-to-Charisma order; an
			// out-of-order or repeated save name is tried as a skill instead.
			if (save >= 0 && saves.size() == save) saves.add(rollFor(numbers.get(i), save, scores, prof));
			else for (int k = 0; k < SKILLS.length; k++) {
				// Strips a cut-off parenthetical so "Sleight of Hand (Dex)" and a truncated
				// "Sleight of" both prefix-match; the first still-empty skill with that prefix
				// wins.
				String base = n.replaceAll("\\s*\\(.*$", "").trim();
				if (!base.isEmpty() && SKILLS[k].startsWith(base) && skills[k] == null) {
					skills[k] = rollFor(numbers.get(i), SKILL_ABILITY[k], scores, prof);
					break;
				}
			}
		}
		// Saves are written only when all six were matched; skills are written when any one was,
		// with unmatched skills falling back to a plain ability roll.
		if (saves.size() == 6) s.add("saves", saves);
		JsonArray skillArr = new JsonArray();
		int found = 0;
		for (int k = 0; k < SKILLS.length; k++) {
			skillArr.add(skills[k] != null ? skills[k] : "1d20 + " + ABILITY_VARS[SKILL_ABILITY[k]]);
			if (skills[k] != null) found++;
		}
		if (found > 0) s.add("skills", skillArr);
		if (found < SKILLS.length) result.warnings.add("Only found " + found + " of 18 skills");
	}

	private static int indexOf(String[] arr, String v) {
		for (int i = 0; i < arr.length; i++) if (arr[i].equals(v)) return i;
		return -1;
	}

	/** Every NAME/ATK/DAMAGE attack table in the document, as [name, atk, damage-with-type] rows. */
	private List<String[]> parseAttackTables() {
		List<String[]> rows = new ArrayList<>();
		for (Word name : words.stream().filter(w -> w.is("NAME")).toList()) {
			// ATK and DAMAGE/TYPE must share NAME's baseline within 2pt, inside 160pt to its
			// right; otherwise this NAME is not a table header.
			List<Word> header = box(name.page, name.x, name.x + 160, name.y - 2, name.y + 2);
			Word atk = header.stream().filter(w -> w.is("ATK")).findFirst().orElse(null);
			Word dmg = header.stream().filter(w -> w.is("DAMAGE/TYPE")).findFirst().orElse(null);
			if (atk == null || dmg == null) continue;
			// Rows end where this page's next ATTACKS heading below the table starts.
			float bottom = words.stream().filter(w -> w.page == name.page && w.is("ATTACKS") && w.y > name.y).map(w -> w.y)
					.min(Float::compare).orElse(name.y + 220);
			// damage+type can run past DAMAGE/TYPE, so allow some room but cap the right edge.
			float right = dmg.x + 80;
			for (List<Word> line : lines(box(name.page, name.x - 6, right, name.y + 4, bottom - 2))) {
				StringBuilder n = new StringBuilder(), a = new StringBuilder(), d = new StringBuilder();
				for (Word w : line) {
					// A word belongs to the column whose header it starts at or after, with 3pt of
					// slack to the left.
					StringBuilder target = w.x < atk.x - 3 ? n : w.x < dmg.x - 3 ? a : d;
					target.append(target.length() > 0 ? " " : "").append(w.text);
				}
				// dedupe rows that appear more than once
				String key = n.toString().replace("(\u2026", "").replace("\u2026", "").trim() + "|" + a + "|" + d;
				// Rows whose name, ATK and damage text repeat are kept once, comparing the name as it
				// is stored, after its ellipsis stripping.
				if (n.length() > 0 && rows.stream().noneMatch(r -> (r[0] + "|" + r[1] + "|" + r[2]).equals(key)))
					rows.add(new String[]{n.toString().replace("(\u2026", "").replace("\u2026", "").trim(), a.toString().trim(), d.toString().trim()});
			}
		}
		return rows;
	}

	private static String[] splitDamage(String damage) {
		// "2d6 + 1 Piercing" -> damageRoll "2d6 + 1", damageType "Piercing"
		Matcher m = Pattern.compile("^(\\d*[dD]\\d+(?:\\s*[+-]\\s*\\d*[dD]?\\d+)*|\\d+)\\s*(.*)$").matcher(damage.trim());
		if (!m.matches()) return new String[]{"", damage};
		// The lookbehind spaces only a minus that follows a digit or letter, so "2d6-1" becomes
		// "2d6 - 1".
		String dice = m.group(1).replace(" ", "").replace("+", " + ").replaceAll("(?<=\\w)-", " - ").trim();
		String type = m.group(2) == null ? "" : m.group(2).replace("\u2026", "").trim();
		for (String t : DAMAGE_TYPES)
			if (!type.isEmpty() && t.toLowerCase(Locale.ROOT).startsWith(type.toLowerCase(Locale.ROOT))) {
				type = t;
				break;
			}
		return new String[]{dice, type};
	}

	private void buildAttacks(JsonObject s, List<String[]> rows) {
		JsonArray attacks = new JsonArray();
		for (String[] r : rows) {
			String[] dmg = splitDamage(r[2]);
			JsonObject form = new JsonObject();
			form.addProperty("name", r[0]);
			JsonArray rolls = new JsonArray();
			JsonArray damageGroup = new JsonArray();
			// Each attack holds two groups, damage then attack, each padded with an empty roll.
			damageGroup.add(roll(dmg[1].isEmpty() ? "Damage Roll" : dmg[1] + " Damage", dmg[0]));
			damageGroup.add(roll("", ""));
			JsonArray attackGroup = new JsonArray();
			// bare-number ATK ("+6" / "6" / "-1") is a to-hit bonus; "DC…" is a saving throw, not an attack roll to roll here
			Integer atk = r[1].startsWith("DC") ? null : parseInt(r[1]);
			if (atk != null) {
				int v = atk;
				attackGroup.add(roll("Attack Roll", "1d20 " + (v < 0 ? "- " + -v : "+ " + v)));
			} else attackGroup.add(roll(r[1].startsWith("DC") ? r[1].replace("DC", "DC ") + " save" : "Attack Roll", ""));
			attackGroup.add(roll("", ""));
			rolls.add(damageGroup);
			rolls.add(attackGroup);
			form.add("rolls", rolls);
			attacks.add(form);
		}
		s.add("attacks", attacks);
		result.attackCount = attacks.size();
	}

	private static JsonObject roll(String context, String expression) {
		JsonObject o = new JsonObject();
		o.addProperty("context", context);
		o.addProperty("expression", expression);
		return o;
	}

	/** Spell save DC / spell attack above the SAVE label, and the per-level slot grid below it. */
	private void parseSpellcasting(JsonObject s) {
		// The ability, save DC and attack bonus sit in a band above the literal "SAVE" label
		for (Word dcLabel : words.stream().filter(w -> w.is("SAVE")).toList()) {
			// 612 by 792 points is the full US Letter page.
			List<Word> above = box(dcLabel.page, 0, 612, dcLabel.y - 35, dcLabel.y - 6);
			if (above.isEmpty()) continue;
			List<Word> nums = above.stream().filter(w -> isNumber(w.text)).toList();
			String ability = join(above.stream().filter(w -> !isNumber(w.text)).toList());
			if (nums.size() >= 2 && !ability.isEmpty() && !ability.equalsIgnoreCase("NONE")) {
				s.addProperty("spellcastingAbility", ability.substring(0, 1).toUpperCase(Locale.ROOT) + ability.substring(1).toLowerCase(Locale.ROOT));
				s.addProperty("spellSaveDC", String.valueOf(parseInt(nums.get(0).text)));
				s.addProperty("spellAttackBonus", String.valueOf(parseInt(nums.get(1).text)));
			}
			// The 9-level grid is below this block: a level digit, with its total to its right
			JsonArray slots = new JsonArray();
			int[] totals = new int[9];
			// Slot rows are a level digit 1-9 with its total 28-44pt to the right on the same
			// line; a level that isn't found keeps a total of 0.
			List<Word> grid = box(dcLabel.page, 0, 612, dcLabel.y + 20, 792).stream().filter(w -> w.text.matches("\\d+")).toList();
			for (Word lvl : grid) {
				int level = Integer.parseInt(lvl.text);
				if (level < 1 || level > 9) continue;
				for (Word t : grid) { // total is the digit right of this level, on the same line
					if (t == lvl || Math.abs(t.y - lvl.y) >= 2) continue;
					if (t.x - lvl.x > 28 && t.x - lvl.x < 44) totals[level - 1] = Integer.parseInt(t.text);
				}
			}
			for (int total : totals) {
				JsonObject slot = new JsonObject();
				slot.addProperty("total", total);
				slot.addProperty("used", 0);
				slots.add(slot);
			}
			s.add("spellSlots", slots);
			// Only the first SAVE label with any words above it is used.
			return;
		}
	}

	/** Walk the 3 spell columns (across pages) top-to-bottom, grouping cards: name+school line, then fields. */
	private void parseSpellCards(JsonObject s, List<String[]> attackRows) {
		// The size check picks the large heading, not a smaller "SPELLS" label elsewhere.
		Word title = words.stream().filter(w -> w.is("SPELLS") && w.size > 14).findFirst().orElse(null);
		JsonArray spells = new JsonArray();
		if (title == null) {
			s.add("spells", spells);
			return;
		}
		// Concatenate all x-buckets of the spell area into one ordered line stream
		List<List<Word>> stream = new ArrayList<>();
		// Lines are queued column by column, then page by page, so a card split across a column or
		// page break is read as one card.
		for (int page = title.page; page <= words.stream().mapToInt(w -> w.page).max().orElse(page); page++) {
			float top = page == title.page ? title.y + 5 : 0;
			for (int c = 0; c < 3; c++)
				stream.addAll(lines(box(page, c * 196f, (c + 1) * 196f, top, 792)));
		}
		JsonObject cur = null;
		String field = null;
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < stream.size(); i++) {
			String text = join(stream.get(i));
			String next = i + 1 < stream.size() ? join(stream.get(i + 1)) : "";
			// A card starts at a line with no colon followed by a "<school> <level>" line; field
			// lines always contain a colon, so they can't be mistaken for a name.
			if (SCHOOL_LINE.matcher(next).matches() && !text.contains(":")) {
				if (cur != null) {
					finishField(cur, field, value);
					spells.add(cur);
				}
				cur = new JsonObject();
				cur.addProperty("name", text);
				Matcher m = SCHOOL_LINE.matcher(next);
				m.matches();
				cur.addProperty("school", m.group(1));
				cur.addProperty("level", m.group(2).equalsIgnoreCase("cantrip") ? 0 : Integer.parseInt(m.group(2)));
				field = null;
				value.setLength(0);
				i++; // consume the school line
				continue;
			}
			// Lines before the first card are ignored, and so is text on a card before its first
			// field label.
			if (cur == null) continue;
			String label = null;
			for (String f : CARD_FIELDS)
				if (text.startsWith(f)) label = f;
			if (label != null) {
				finishField(cur, field, value);
				field = label;
				value.setLength(0);
				value.append(text.substring(label.length()).trim());
			} else if (field != null) value.append(value.length() > 0 ? " " : "").append(text);
		}
		if (cur != null) {
			finishField(cur, field, value);
			spells.add(cur);
		}
		// Enrich spells that also appear in an attack table with their damage
		for (int i = 0; i < spells.size(); i++) {
			JsonObject sp = spells.get(i).getAsJsonObject();
			for (String[] r : attackRows) {
				// Matched on the exact name, ignoring case; only the first matching attack row is
				// used.
				if (!r[0].equalsIgnoreCase(sp.get("name").getAsString())) continue;
				String[] dmg = splitDamage(r[2]);
				if (!dmg[0].isEmpty()) {
					sp.addProperty("damageRoll", dmg[0]);
					sp.addProperty("damageType", dmg[1]);
				}
				// Only a numeric ATK ("+6", "-1") gets an attack roll; a "DC..." row gets damage
				// only.
				if (r[1].startsWith("+") || r[1].matches("-?\\d+")) sp.addProperty("attackRoll", "1d20 + $spatk");
				break;
			}
		}
		s.add("spells", spells);
		result.spellCount = spells.size();
	}

	private static void finishField(JsonObject spell, String field, StringBuilder value) {
		if (field == null) return;
		String v = value.toString().trim();
		// Extraction can join "Concentration" and "Up to ..." with no delimiter; separate them.
		v = v.replaceAll("Concentration(?=[Uu]p)", "Concentration, ");
		String key = switch (field) {
			case "Casting Time:" -> "castingTime";
			case "Range:" -> "range";
			case "Target:" -> "target";
			case "Components:" -> "components";
			case "Duration:" -> "duration";
			case "Description:" -> "description";
			// At Higher Levels is the only card field without its own case.
			default -> "higherLevels";
		};
		spell.addProperty(key, v);
	}
}
