package net.veldavia.dndsheets.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.veldavia.dndsheets.Config;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /dnd distance <target>} — the distance in feet from the caller to a target.
 *
 * <p>Distance is measured from the caller's position to the target's position, converted to
 * feet (see {@link net.veldavia.dndsheets.Config#feetPerBlock()}), and rounded to the nearest
 * five. It does not subtract the two creatures' own sizes.</p>
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class DistanceCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        DndCommand.area(event, Commands.m_82127_("distance")
          .then(Commands.m_82129_("target", EntityArgument.m_91449_()).executes(DistanceCommand::report)));
    }

    /**
     * Measures from the caller to {@code <target>} and reports the distance.
     *
     * @return the distance in whole feet
     */
    static int report(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity from = ctx.getSource().m_81374_();
        Entity target = EntityArgument.m_91452_(ctx, "target");

        double blocks = from.m_20182_().m_82554_(target.m_20182_());
        // Rounds to the nearest multiple of five feet. At 5 feet per block, 3.7 blocks is 18.5
        // feet, which gives 3.7 fives, rounded to 4, so 20.
        long feet = Math.round(blocks * Config.feetPerBlock() / 5.0) * 5L;

        ctx.getSource().m_288197_(() -> Component.m_237110_(
          "chat.dndsheets.distance.report", new Object[]{target.m_5446_(), feet}), false);
        // The rounded feet also serve as the command's result value.
        return (int) feet;
    }
}
