// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity.player;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;

/** A player uses a hand on something. */
@Cancelable
public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    @Nullable
    private final BlockPos pos;

    /**
     * Takes no face, unlike Forge, where getFace gives the side of the block that was hit.
     */
    protected PlayerInteractEvent(Player player, InteractionHand hand, @Nullable BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand() {
        return hand;
    }

    /** The stack in the hand used (the stand-in's players hold nothing in the off hand). */
    public ItemStack getItemStack() {
        return hand == InteractionHand.MAIN_HAND ? getEntity().m_21205_() : ItemStack.f_41583_;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    /** The block used, or null when the hand met no block. */
    @Nullable
    public BlockPos getPos() {
        return pos;
    }

    /** What the cancelled use answers the hand with (the stand-in's hands need no answer). */
    public void setCancellationResult(InteractionResult result) {
    }

    /** A right click on a block. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;

        /**
         * Forge's RightClickBlock also lets listeners set useBlock and useItem results; this stub
         * has no such setters.
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }
    }

    /** A right click with the held item, at no block. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.m_20183_());
        }
    }

    /** A left click on a block: breaking begins. */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND, pos);
        }
    }

    /** A right click on an entity. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final net.minecraft.world.entity.Entity target;

        public EntityInteract(Player player, InteractionHand hand, net.minecraft.world.entity.Entity target) {
            super(player, hand, target.m_20183_());
            this.target = target;
        }

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }
    }
}
