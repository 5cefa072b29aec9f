// Stand-in for Minecraft's EntityRenderState, with the data map GeckoLib adds to it.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;

public class EntityRenderState {
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    public <D> void addGeckolibData(DataTicket<D> ticket, D value) { geckolibData.put(ticket, value); }

    @SuppressWarnings("unchecked")
    public <D> D getGeckolibData(DataTicket<D> ticket) { return (D) geckolibData.get(ticket); }
}
