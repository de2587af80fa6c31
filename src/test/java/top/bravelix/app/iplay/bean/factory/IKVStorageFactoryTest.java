/*
 * Writes a nested backup object through one storage from IKVStorageFactory and reads it back
 * through a second storage created with "sqlite". This shows that both storages reach the same
 * data and that the JSON round trip keeps the nested models. Writing null then removes the key.
 * The Application and the JSON adapter are registered in Bean before any storage is created.
 */
package top.bravelix.app.iplay.bean.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import top.bravelix.app.iplay.bean.IJSONAdapter;
import top.bravelix.app.iplay.bean.IKVStorage;
import top.bravelix.app.iplay.common.model.SiteEndpointModel;
import top.bravelix.app.iplay.model.AppBackupData;
import top.bravelix.app.iplay.model.UserModel;
import top.bravelix.app.iplay.module.Bean;
import top.bravelix.app.iplay.util.JacksonJSONAdapter;

@RunWith(RobolectricTestRunner.class)
public class IKVStorageFactoryTest {

    @Test
    public void siteBackupIsKeptInTheRoomStoreAndRemovedByNull() {
        Bean.XSET(Application.class, RuntimeEnvironment.getApplication());
        Bean.XSET(IJSONAdapter.class, new JacksonJSONAdapter());
        // Created with a null argument. The read below uses "sqlite", and both storages must see
        // the same data.
        IKVStorage kv = IKVStorageFactory.create(null);

        SiteEndpointModel endpoint = SiteEndpointModel.builder()
                .protocol("http").host("127.0.0.1").port(8096).path("").build();
        AppBackupData backup = AppBackupData.builder().sites(List.of(AppBackupData.SiteBackupData.builder()
                .type("emby").endpoint(endpoint)
                .user(UserModel.builder().siteId("s1").username("alice").build())
                .build())).build();
        kv.setObject("@test/backup", backup);

        // A second storage over the same database reads what the first wrote.
        AppBackupData read = IKVStorageFactory.create("sqlite").getObject("@test/backup", AppBackupData.class);
        assertEquals("http://127.0.0.1:8096", read.getSites().get(0).getEndpoint().getBaseUrl());
        assertEquals("alice", read.getSites().get(0).getUser().getUsername());

        // Setting null deletes the entry, so a plain get then finds nothing.
        kv.setObject("@test/backup", null);
        assertNull(kv.get("@test/backup"));
    }
}
