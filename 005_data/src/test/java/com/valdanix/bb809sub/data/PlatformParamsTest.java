/*
 * Checks the parameter endpoints of the data program against the stored rows, and checks the JCSS
 * device cache, on the hosts of LinkTestBase. Codes and owners in the 11xx range keep its rows
 * apart from the other classes that share the database. Ports 1 and 2 are stored but never
 * connected to.
 */
package com.valdanix.bb809sub.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.bb809sub.data.dao.IRedirectBindRepository;
import com.valdanix.bb809sub.data.dao.IRedirectRepository;
import com.valdanix.bb809sub.data.dao.ISupParamsRepository;
import com.valdanix.bb809sub.data.job.RefreshDeviceCacheTask;
import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.bb809sub.data.service.JcssDeviceService;
import com.valdanix.bb809sub.data.service.SupParamsService;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.util.redis.ICentralCacheService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PlatformParamsTest extends LinkTestBase {
    @Autowired
    private ISupParamsRepository supParamsRepository;
    @Autowired
    private SupParamsService supParamsService;
    @Autowired
    private IRedirectRepository redirectRepository;
    @Autowired
    private IRedirectBindRepository redirectBindRepository;
    @Autowired
    private RefreshDeviceCacheTask refreshDeviceCacheTask;
    @Autowired
    private ICentralCacheService ccs;

    @Test
    void addSupParamsStoresARowAndUpdatesItForTheSameGnssCode() {
        // Port 1, then port 2, for gnssCode 1101; the second add must change the existing row.
        addPlatform(1101, 1);
        addPlatform(1101, 2);
        // a second row of the gnss code would make this single-result finder throw
        assertEquals(2, supParamsRepository.findByPlatformId(1101L).getPort());
        // Only switch_status changes, so the port read afterwards is still 2.
        supParamsService.updateSwitch(1101L, 1);
        assertEquals(List.of(1, 2), List.of(supParamsRepository.findSwitchStatusByPlatformId(1101L),
                supParamsRepository.findByPlatformId(1101L).getPort()));
    }

    @Test
    void addRedirectParamsCreatesThenUpdatesTheRowOfGnssCodeAndOwner() {
        // enableAllDevice is posted false and then true for the same code and owner, so the
        // single-row finder must return true.
        post("/device/data/bb809subtx/redirect/addRedirectParams", Map.of("gnssCode", 1102, "ownerId", "o1102", "enableAllDevice", false));
        post("/device/data/bb809subtx/redirect/addRedirectParams", Map.of("gnssCode", 1102, "ownerId", "o1102", "enableAllDevice", true));
        assertTrue(redirectRepository.findOneByPlatformIdAndOwnerId(1102L, "o1102").getEnableAllDevice());
    }

    @Test
    void addRedirectBindUpdatesTheBindOfTheDeviceAndSavesNothingForAnUnknownOne() {
        // Saved directly with gnssCode "1", giving the endpoint an existing bind to update.
        RedirectBind bind = new RedirectBind();
        bind.setDeviceId("BB808x1103");
        bind.setOwnerId("o1103");
        bind.setGnssCode("1");
        redirectBindRepository.save(bind);
        post("/device/data/bb809subtx/redirect/addRedirectBind", Map.of("deviceId", "BB808x1103", "ownerId", "o1103", "gnssCode", "2"));
        // Device BB808y1103 has no bind yet, so this call must store nothing.
        post("/device/data/bb809subtx/redirect/addRedirectBind", Map.of("deviceId", "BB808y1103", "ownerId", "o1103", "gnssCode", "2"));
        assertEquals("2", redirectBindRepository.getByDeviceId("BB808x1103").getGnssCode());
        assertNull(redirectBindRepository.getByDeviceId("BB808y1103"));
    }

    @Test
    void jcssDevicesAreCachedAtStartAndAgainByTheRefreshTask() throws Exception {
        // Device 1 is in the list hosts() wrote, so its entry with plate T001 is expected without
        // any refresh.
        assertEquals("T001", ccs.getMapField(JcssDeviceService.ccsKey, "BB808" + device(1), Map.class).get("carCode"));
        // Adds device 10 to the file, and the list stays at ten devices for later classes.
        jcssDevices(1, 10);
        refreshDeviceCacheTask.execute();
        assertEquals("T0010", ccs.getMapField(JcssDeviceService.ccsKey, "BB808" + device(10), Map.class).get("carCode"));
        // The cache also holds an entry keyed by the hex of the plate's UTF-8 bytes, and its value
        // names the device. For example, "T0010" gives 5430303130.
        String plate = ByteUtil.bytesToHexString("T0010".getBytes(StandardCharsets.UTF_8));
        assertEquals("BB808" + device(10), ccs.getMapField(JcssDeviceService.ccsKey, plate, Map.class).get("deviceCode"));
    }
}
