/*
 * Wraps one Gateway entity, fixed at construction and exposed through a getter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Gateway;

public class GatewayHolder {
    private Gateway gateway;

    public GatewayHolder(Gateway gateway) {
        this.gateway = gateway;
    }

    public Gateway getGateway() {
        return gateway;
    }
}
