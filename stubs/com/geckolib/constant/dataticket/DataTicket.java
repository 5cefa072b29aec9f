// Stand-in for GeckoLib's DataTicket: a typed key for render-state data.
package com.geckolib.constant.dataticket;

public record DataTicket<D>(String name, Class<D> type) {}
