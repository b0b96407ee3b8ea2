// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute's value, known by its id. */
public class AttributeModifier {
    /** How the amount changes the value; the project adds only. */
    public enum Operation { ADDITION }

    private final UUID id;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        // The name argument is dropped, while Minecraft keeps it for getName.
        this.id = id;
        this.amount = amount;
        this.operation = operation;
    }

    public double getAmount() {
        return amount;
    }

    /** Stand-in: the id that names this modifier on an attribute. */
    public UUID id() {
        return id;
    }

    /** Stand-in: how it applies. */
    public Operation operation() {
        return operation;
    }
}
