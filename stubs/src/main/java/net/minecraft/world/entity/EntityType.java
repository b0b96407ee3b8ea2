// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, what it is called and how big it is. */
public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<ArmorStand> f_20529_ = vanilla("armor_stand", ArmorStand::new, 0.5F, 1.975F);
    public static final EntityType<Pig> f_20510_ = vanilla("pig", Pig::new, 0.9F, 0.9F);
    /** ITEM */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ =
            vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ =
            vanilla("player", (t, l) -> null, 0.6F, 1.8F);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = f_20532_;

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Builds an entity type: what makes one and its size. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here, while the game keeps it on the built type for
            // spawning.
            return new Builder<>(factory);
        }

        /** sized: the box width and height in blocks. */
        public Builder<T> m_20699_(float width, float height) {
            dimensions = new EntityDimensions(width, height);
            return this;
        }

        /** clientTrackingRange: in chunks; the stand-in tracks every entity. */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** build: {@code id} names the type in saved data. */
        public EntityType<T> m_20712_(String id) {
            // The id is ignored here; the game uses it to look up the data-fixer type for saved
            // entities of this kind.
            return new EntityType<>(factory, dimensions);
        }
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory,
                                                             float width, float height) {
        EntityType<T> type = new EntityType<>(factory, new EntityDimensions(width, height));
        BuiltInRegistries.f_256780_.register(new ResourceLocation(id), type);
        return type;
    }

    /** Stand-in: the box size of entities of this type. */
    public EntityDimensions dimensions() {
        return dimensions;
    }

    /** create: a new entity of this type in {@code level}; a living one gets its type's attributes. */
    @Nullable
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    /** getDescriptionId: entity.namespace.path */
    public String m_20675_() {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(this);
        // Slashes in the path stay as they are, where the game turns them into dots, and an
        // unregistered type gets a different key from the game's.
        return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    /** getDescription */
    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this));
    }
}
