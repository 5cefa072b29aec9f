// Stand-in for GeckoLib's RenderPassInfo: a render pass's render state.
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class RenderPassInfo<R extends EntityRenderState> {
    private final R renderState;
    public RenderPassInfo(R renderState) { this.renderState = renderState; }

    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        D value = renderState.getGeckolibData(ticket);
        return value != null ? value : defaultValue;
    }
}
