// Stand-in for Minecraft's TicketType: a chunk ticket kind and how long it lasts unrenewed (0: until removed).
package net.minecraft.server.level;

public record TicketType(String name, long timeout) {
    public static final TicketType ENDER_PEARL = new TicketType("ender_pearl", 40);
}
