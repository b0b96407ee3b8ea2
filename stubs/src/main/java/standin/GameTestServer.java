// Stand-in host, written for this project: loads the mods and runs the stand-in game; not Minecraft or Forge.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestTicker;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Runs the mods' game tests as Forge's game-test server does: the {@code @GameTestHolder}
 * classes' {@code @GameTest} methods, batch after batch; each test gets its template structure
 * (from {@code data/<mod>/structures/<name>.nbt}) placed afresh in its own spot, runs, and is
 * ticked with the server until it succeeds, fails or times out.
 */
public final class GameTestServer {
    /** Where the tests are placed: well away from the players, and apart from each other. */
    private static final int BASE = 256;
    private static final int SPACING = 64;

    /** One test's outcome: {@code failure} is null when it passed. */
    public record Result(String test, @Nullable String failure) {
    }

    private record Test(String name, Method method, String template, String batch, int timeout) {
    }

    /** A template: its size and its blocks, each a position and a block id. */
    private record Template(int[] size, List<int[]> positions, List<String> blocks) {
    }

    /** Runs every game test of the loaded mods in {@code host}'s level; one result per test. */
    public static List<Result> runAll(Host host) {
        Map<String, List<Test>> batches = new LinkedHashMap<>();
        for (Test test : collect(host.mods)) batches.computeIfAbsent(test.batch(), k -> new ArrayList<>()).add(test);
        List<Result> results = new ArrayList<>();
        ServerLevel level = host.server.m_129783_();
        for (List<Test> batch : batches.values()) {
            Map<Test, GameTestHelper> running = new LinkedHashMap<>();
            for (int i = 0; i < batch.size(); i++) {
                Test test = batch.get(i);
                BlockPos origin = new BlockPos(BASE + i * SPACING, 0, BASE);
                Template template = template(test.template());
                if (template == null) {
                    results.add(new Result(test.name(), "Missing test structure: " + test.template()));
                    continue;
                }
                place(level, origin, template);
                GameTestHelper helper = new GameTestHelper(level, origin, test.timeout());
                running.put(test, helper);
                helper.run(() -> invoke(test.method(), helper));
                GameTestTicker.SINGLETON.add(helper);
            }
            while (running.values().stream().anyMatch(h -> !h.isDone())) host.tick();
            running.forEach((test, helper) -> results.add(new Result(test.name(), helper.failure())));
        }
        GameTestTicker.SINGLETON.clear();
        return results;
    }

    private static List<Test> collect(ModLoader mods) {
        List<Test> tests = new ArrayList<>();
        for (Class<?> holder : mods.classesWith(GameTestHolder.class)) {
            String namespace = holder.getAnnotation(GameTestHolder.class).value();
            PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
            List<Method> methods = new ArrayList<>(List.of(holder.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null || !Modifier.isStatic(method.getModifiers())) continue;
                String className = holder.getSimpleName().toLowerCase(Locale.ROOT);
                String template = (prefix == null || prefix.value() ? className + "." : "") + test.m_177046_();
                tests.add(new Test(className + "." + method.getName().toLowerCase(Locale.ROOT), method,
                        namespace + ":" + template, test.m_177043_(), test.m_177042_()));
            }
        }
        return tests;
    }

    private static void invoke(Method method, GameTestHelper helper) {
        try {
            method.setAccessible(true);
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the box (blocks and every creature but players), then puts the template's blocks in. */
    private static void place(ServerLevel level, BlockPos origin, Template template) {
        int[] size = template.size();
        for (Entity e : List.copyOf(level.entities())) {
            BlockPos p = e.m_20183_();
            if (!(e instanceof Player) && inside(p, origin, size)) e.m_146870_();
        }
        for (int x = 0; x < size[0]; x++) {
            for (int y = 0; y < size[1]; y++) {
                for (int z = 0; z < size[2]; z++) {
                    level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        for (int i = 0; i < template.positions().size(); i++) {
            int[] p = template.positions().get(i);
            Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(template.blocks().get(i)));
            if (block != null) level.m_7731_(origin.m_7918_(p[0], p[1], p[2]), block.m_49966_(), 3);
        }
    }

    private static boolean inside(BlockPos p, BlockPos origin, int[] size) {
        return p.m_123341_() >= origin.m_123341_() && p.m_123341_() < origin.m_123341_() + size[0]
                && p.m_123342_() >= origin.m_123342_() && p.m_123342_() < origin.m_123342_() + size[1]
                && p.m_123343_() >= origin.m_123343_() && p.m_123343_() < origin.m_123343_() + size[2];
    }

    /** Reads the structure {@code namespace:path} from the mods' resources; null when there is none. */
    @Nullable
    @SuppressWarnings("unchecked")
    private static Template template(String name) {
        ResourceLocation id = new ResourceLocation(name);
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            DataInputStream data = new DataInputStream(new GZIPInputStream(in));
            data.readByte();
            data.readUTF();
            Map<String, Object> root = (Map<String, Object>) read(data, 10);
            List<Object> sizeList = (List<Object>) root.get("size");
            int[] size = {(Integer) sizeList.get(0), (Integer) sizeList.get(1), (Integer) sizeList.get(2)};
            List<String> palette = new ArrayList<>();
            // Only each palette entry's Name is kept, so block properties are dropped, while the
            // game places the full saved block state.
            for (Object state : (List<Object>) root.get("palette")) palette.add((String) ((Map<String, Object>) state).get("Name"));
            List<int[]> positions = new ArrayList<>();
            List<String> blocks = new ArrayList<>();
            // Block-entity data in these entries and the template's entities list are not read,
            // while the game restores both when it places a structure.
            for (Object block : (List<Object>) root.get("blocks")) {
                Map<String, Object> b = (Map<String, Object>) block;
                List<Object> pos = (List<Object>) b.get("pos");
                positions.add(new int[]{(Integer) pos.get(0), (Integer) pos.get(1), (Integer) pos.get(2)});
                blocks.add(palette.get((Integer) b.get("state")));
            }
            return new Template(size, positions, blocks);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Unreadable test structure " + name, e);
        }
    }

    /** One binary NBT payload of type {@code type}: numbers, strings, lists and compounds as Java values. */
    private static Object read(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: {
                int element = in.readByte();
                int length = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < length; i++) list.add(read(in, element));
                return list;
            }
            case 10: {
                Map<String, Object> compound = new LinkedHashMap<>();
                for (int t = in.readByte(); t != 0; t = in.readByte()) compound.put(in.readUTF(), read(in, t));
                return compound;
            }
            // Array tags and any other type not handled above throw here, while the game's reader
            // accepts every tag type.
            default: throw new IOException("NBT type " + type + " is not read here");
        }
    }
}
