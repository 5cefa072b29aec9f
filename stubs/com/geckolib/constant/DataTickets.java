// Stand-in for GeckoLib's DataTickets: makes data tickets.
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static <D> DataTicket<D> create(String name, Class<D> type) { return new DataTicket<>(name, type); }
    private DataTickets() {}
}
