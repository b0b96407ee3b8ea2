// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/** A world: the entities and the blocks in it (air where nothing was set). */
public class Level implements LevelAccessor {
    /** Stand-in: the key of the one dimension there is. */
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.of(new ResourceLocation("minecraft", "dimension"),
            new ResourceLocation("minecraft", "overworld"));
    /** isClientSide */
    public final boolean f_46443_;
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    /** Stand-in: the sounds played in this level, in order (nothing is heard). */
    public final List<SoundEvent> soundsPlayed = new CopyOnWriteArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;

    public Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    /** random */
    public final net.minecraft.util.RandomSource f_46441_ = net.minecraft.util.RandomSource.m_216327_();

    /** getRandom */
    public net.minecraft.util.RandomSource m_213780_() {
        return f_46441_;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    public boolean isClientSide() {
        return f_46443_;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return OVERWORLD;
    }

    /** getMaxBuildHeight: blocks go below this height. */
    public int m_151558_() {
        return 320;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** setBlock: a block entity comes and goes with a block that keeps one; {@code flags} change nothing here. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!state.m_60734_().hasEntity()) blockEntities.remove(pos);
        else if (!old.m_60713_(state.m_60734_()) || !blockEntities.containsKey(pos)) blockEntities.put(pos, state.m_60734_().newBlockEntity());
        // This always returns true. Minecraft returns false when the position is outside the world
        // or the block is already in that state.
        return true;
    }

    /** isLoaded: the stand-in's levels are loaded everywhere. */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /** hasNeighborSignal: a neighbouring block is powered (a lever, button or plate that is on). */
    public boolean m_276867_(BlockPos pos) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            BlockState next = m_8055_(pos.m_121945_(d));
            // Only neighbours whose own property is set count here. Minecraft asks each neighbour
            // for its signal strength, so redstone wire, torches and blocks powered in turn also
            // count.
            if (next.m_61138_(BlockStateProperties.f_61448_) && next.m_61143_(BlockStateProperties.f_61448_)) return true;
        }
        return false;
    }

    /** getEntitiesOfClass: the entities of that class whose box meets {@code box} and that pass the test. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, java.util.function.Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && test.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** getEntities: the entities other than {@code except} whose box meets {@code box} and that pass the test. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, java.util.function.Predicate<? super Entity> test) {
        return m_6443_(Entity.class, box, e -> e != except && test.test(e));
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** getNearestPlayer: within {@code distance} of the point (any distance when negative), or null. */
    @Nullable
    public Player m_45924_(double x, double y, double z, double distance, boolean creativeOnly) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        // The boolean is ignored here. In Minecraft it leaves out creative players, and spectators
        // are always left out.
        for (Player p : m_6907_()) {
            double d = p.m_20182_().m_82531_(x, y, z);
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /** getBlockEntity */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** getEntity by network id */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        // The entity is added before the event and kept even if a listener cancels it. In Forge, a
        // cancelled EntityJoinLevelEvent keeps the entity out and addFreshEntity returns false.
        entities.add(entity);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this));
        return true;
    }

    /** Stand-in: removes a discarded entity. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(entity));
        }
    }

    /** Stand-in: every entity, players included. */
    public List<Entity> entities() {
        return entities;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    @Nullable
    public MinecraftServer getServer() {
        return m_7654_();
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** playSound near a position; {@code except} is a player who does not hear it. */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        soundsPlayed.add(sound);
    }

    /** Stand-in: one tick of the level and its entities. */
    public void tick() {
        gameTime++;
        for (Entity e : entities) e.tick();
    }
}
