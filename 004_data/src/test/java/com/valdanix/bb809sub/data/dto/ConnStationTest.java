/*
 * Pins how setConnectStatus treats CONN_TRUE. After VALID_TRUE the status stays VALID_TRUE, but
 * once CONN_SUSPEND has been set, a later CONN_TRUE takes effect.
 */
package com.valdanix.bb809sub.data.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConnStationTest {

    @Test
    void aValidatedStationStaysValidOnConnectButNotOnSuspend() {
        ConnStation station = new ConnStation();
        station.setConnectStatus(ConnStation.VALID_TRUE);
        station.setConnectStatus(ConnStation.CONN_TRUE);
        assertEquals(ConnStation.VALID_TRUE, station.getConnectStatus());
        station.setConnectStatus(ConnStation.CONN_SUSPEND);
        station.setConnectStatus(ConnStation.CONN_TRUE);
        assertEquals(ConnStation.CONN_TRUE, station.getConnectStatus());
    }
}
