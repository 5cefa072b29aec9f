/*
 * Registers a test command that places an artillery battery on the raid at the caller's position.
 * `register` only adds a callback, and the command tree is built when Fabric fires it. Every
 * branch ends in `deploy`, which finds the raid, settles the kind, hands placement to
 * `BatteryManager` and reports the outcome.
 */
package com.eltanor.artillery;

import com.eltanor.artillery.battery.Battery;
import com.eltanor.artillery.battery.BatteryManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;

/**
 * Comando de prueba para forzar una batería en una incursión activa.
 * {@code /pillagerartillery battery [napoleonic|finnish]} sitúa una batería cerca de quien
 * lo ejecuta; falla si no hay incursión en esa posición. Requiere nivel de operador (2).
 */
public final class ArtilleryCommand {

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
                Commands.literal("pillagerartillery")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("battery")
                                .executes(c -> deploy(c.getSource(), null))
                                .then(Commands.literal("napoleonic")
                                        .executes(c -> deploy(c.getSource(), Battery.Kind.NAPOLEONIC)))
                                .then(Commands.literal("finnish")
                                        .executes(c -> deploy(c.getSource(), Battery.Kind.FINNISH)))
                        )
        ));
    }

    private static int deploy(CommandSourceStack src, Battery.Kind kind) {
        ServerLevel level = src.getLevel();
        Raid raid = level.getRaidAt(BlockPos.containing(src.getPosition()));
        // If no raid covers the caller's block, the command returns 0, which Brigadier treats as a
        // failed run.
        if (raid == null) {
            src.sendFailure(Component.translatable("commands.pillager-artillery.no_raid"));
            return 0;
        }
        Battery.Kind resolvedKind = kind != null ? kind : Battery.kindFor(level);
        BatteryManager.forceFor(level, raid,
                BlockPos.containing(src.getPosition()).offset(level.getRandom().nextInt(41) - 20, 0, level.getRandom().nextInt(41) - 20),
                resolvedKind);
        // Any kind other than `NAPOLEONIC` gets the Finnish message, and the true flag also sends
        // the feedback to other operators.
        src.sendSuccess(() -> Component.translatable(
                resolvedKind == Battery.Kind.NAPOLEONIC ? "commands.pillager-artillery.battery" : "commands.pillager-artillery.battery_finnish"), true);
        return 1;
    }

    private ArtilleryCommand() {}
}
