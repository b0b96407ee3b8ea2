// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, with which permission, and where its replies go. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));
    private static final SimpleCommandExceptionType NOT_ENTITY =
            new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.entity"));

    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, ServerLevel level, Vec3 position,
                              int permission, Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.permission = permission;
        this.output = output;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getEntity */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    /** getEntityOrException */
    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw NOT_ENTITY.create();
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return m_81375_();
    }

    /** getPlayer */
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored; in the game, when set, the message also goes to other
        // operators and the server log.
        output.accept(message.get());
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        m_288197_(message, broadcastToAdmins);
    }

    /** sendFailure: the message in red. */
    public void m_81352_(Component message) {
        // Always delivered; the game drops it for a silent source or one that does not accept
        // failures.
        output.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    public void sendFailure(Component message) {
        m_81352_(message);
    }
}
