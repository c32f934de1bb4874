/*
 * Feeds Channel, ShFile, Schedule and Playlist hand-written JSON and pins down the results: which
 * key wins when two carry the same field, which malformed values fall back to defaults or null,
 * how server and local ids differ, and where Playlist parsing stops.
 */
package com.android.signhabit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON parsing of the models, as the API's answers reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsParseTest {

    @Test
    public void channelDataOverridesTheTopLevelAndBadFieldsKeepTheirDefaults() throws Exception {
        // Top level and data.channel both give image, orientation and timeout; the data.channel
        // values b.png, Portrait and 15 are the ones asserted, while the top-level id "five", not
        // a number, leaves id at 0.
        Channel channel = new Channel(new JSONObject("{\"id\":\"five\",\"name\":\"Lobby\",\"img\":\"a.png\","
                + "\"orientation\":\"Landscape\",\"tags\":[\"x\",\"y\"],\"playlists\":[3,null,4],"
                + "\"sub_channels\":[{\"id\":6,\"name\":\"Sub\"}],\"timeout\":\"soon\",\"interactivity\":true,"
                + "\"data\":{\"channel\":{\"default_image\":\"b.png\",\"orientation\":\"Portrait\",\"timeout\":15},"
                + "\"files\":[{\"id\":9,\"name\":\"v.mp4\"}]}}"));

        assertEquals(0, channel.realmGet$id());
        assertEquals("Lobby", channel.realmGet$name());
        assertEquals("b.png", channel.realmGet$defaultImage());
        assertEquals("Portrait", channel.realmGet$orientation());
        assertEquals(15, channel.realmGet$timeout());
        assertTrue(channel.realmGet$interactivity());
        assertEquals(2, channel.realmGet$tags().size());
        // Of the three playlist entries 3, null and 4, only one is kept.
        assertEquals(1, channel.realmGet$playlists().size());
        assertEquals(6, ((Channel) channel.realmGet$subChannels().get(0)).realmGet$id());
        assertEquals(9, ((ShFile) channel.realmGet$files().get(0)).realmGet$file_id());

        // A JSON null img gives a null defaultImage; an explicit id argument beats the JSON id 3,
        // but with no JSON at all the id stays 0 even when 7 is passed.
        assertNull(new Channel(new JSONObject("{\"img\":null}")).realmGet$defaultImage());
        assertEquals(7, new Channel(7, new JSONObject("{\"id\":3}")).realmGet$id());
        assertEquals(0, new Channel(7, null).realmGet$id());
    }

    @Test
    public void shFileKeepsTheServerIdApartFromItsLocalKey() throws Exception {
        ShFile file = new ShFile(new JSONObject("{\"id\":42,\"playlist_id\":null,\"subchannel_id\":5,"
                + "\"name\":\"clip.mp4\",\"size\":\"big\",\"duration\":12,\"category\":\"Video\","
                + "\"Schedules\":[{\"mode\":\"Always\"}],\"schedules\":[{\"mode\":\"Daily\"},{}]}"));

        // The server id 42 lands in file_id while id is a local key of at least 1; null and
        // non-numeric values such as playlist_id and size fall back to 0, and the three schedule
        // entries under both keys give one schedule.
        assertEquals(42, file.realmGet$file_id());
        assertTrue(file.realmGet$id() >= 1);
        assertEquals(0, file.realmGet$playlistId());
        assertEquals(5, file.realmGet$subChannelId());
        assertEquals(0, file.realmGet$size());
        assertEquals(12, file.realmGet$duration());
        assertEquals(1, file.realmGet$schedules().size());
        // With no JSON no local key is drawn, so id stays 0.
        assertEquals(0, new ShFile((JSONObject) null).realmGet$id());

        // A channel of many files gives each its own key.
        StringBuilder files = new StringBuilder("{\"id\":0}");
        for (int i = 1; i < 200; i++) {
            files.append(",{\"id\":").append(i).append("}");
        }
        java.util.Set<Integer> keys = new java.util.HashSet<>();
        // A repeated draw would shrink the set below 200, so this checks that keys drawn for one
        // channel's files do not collide.
        for (Object each : new Channel(5, new JSONObject("{\"data\":{\"files\":[" + files + "]}}")).realmGet$files()) {
            keys.add(((ShFile) each).realmGet$id());
        }
        assertEquals(200, keys.size());
    }

    @Test
    public void scheduleTurnsJsonNullAndNoneIntoNull() throws Exception {
        Schedule schedule = new Schedule(new JSONObject("{\"priority\":\"high\",\"mode\":\"Weekly\","
                + "\"days_of_week\":\"NONE\",\"time_start_min\":null,\"time_end_min\":\"None \","
                + "\"date_start\":\"2026-01-01T00:00:00\",\"days_of_month\":[1,\"5\",\"x\",7]}"));

        // "high" is not a number, so priority stays 0; "NONE" and JSON null become null, while
        // "None " with its trailing space is kept as it is.
        assertEquals(0, schedule.realmGet$priority());
        assertEquals("Weekly", schedule.realmGet$mode());
        assertNull(schedule.realmGet$days_of_week());
        assertNull(schedule.realmGet$time_start_min());
        assertEquals("None ", schedule.realmGet$time_end_min());
        assertEquals("2026-01-01T00:00:00", schedule.realmGet$date_start());
        // From [1, "5", "x", 7] two values remain with 5 second: the numeric string is read as a
        // number, and neither "x" nor the 7 after it is kept.
        assertEquals(2, schedule.realmGet$days_of_month().size());
        assertEquals(5, ((RealmInteger) schedule.realmGet$days_of_month().get(1)).getInteger());
    }

    @Test
    public void playlistStopsParsingAtTheFirstBadField() throws Exception {
        Playlist playlist = new Playlist(new JSONObject("{\"id\":3,\"name\":\"Morning\",\"tags\":[\"a\",{\"b\":1}],"
                + "\"description\":\"later\",\"files\":[{\"id\":9}]}"));

        assertEquals(3, playlist.realmGet$id());
        assertEquals("Morning", playlist.realmGet$name());
        // The object inside tags is still counted, so a mixed tag array does not stop parsing.
        assertEquals(2, playlist.realmGet$tags().size());
        assertEquals("later", playlist.realmGet$description());

        Playlist broken = new Playlist(new JSONObject("{\"id\":3,\"sub_playlists\":[1],\"description\":\"later\","
                + "\"files\":[{\"id\":9}]}"));
        // A number inside sub_playlists ends parsing there, so the description and files after it
        // stay null and empty; the next playlist shows the same files parse on their own.
        assertNull(broken.realmGet$description());
        assertEquals(0, broken.realmGet$shFiles().size());
        assertEquals(1, new Playlist(new JSONObject("{\"files\":[{\"id\":9}]}")).realmGet$shFiles().size());
    }
}
