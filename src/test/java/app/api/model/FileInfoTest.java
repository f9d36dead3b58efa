/*
 * Checks how FileInfo reads a JSON reply: an archive discriminator yields a tree of items and no
 * video info, while any other payload fills video info and leaves items null.
 */
package app.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {

    @Test
    public void archiveItemsNestUnderTheirFolderAndUnknownTypesAreDropped() throws Exception {
        // Three top-level entries: a folder holding one file, a plain file, and one of type link;
        // the expected count of two means the link entry is not kept.
        FileInfo info = new FileInfo(new JSONObject("{\"discriminator\":\"archive\",\"items\":["
                + "{\"type\":\"folder\",\"name\":\"docs\",\"items\":[{\"type\":\"file\",\"name\":\"a.txt\",\"size\":3}]},"
                + "{\"type\":\"file\",\"name\":\"b.txt\",\"size\":5},"
                + "{\"type\":\"link\",\"name\":\"c\"}]}"));

        assertNull(info.videoInfo);
        assertEquals(2, info.items.size());
        assertTrue(info.items.get(0) instanceof FolderEntry);
        assertEquals(1, ((FolderEntry) info.items.get(0)).children.size());
    }

    @Test
    public void otherDiscriminatorsAreReadAsVideo() throws Exception {
        // No discriminator key at all still takes the video path.
        FileInfo info = new FileInfo(new JSONObject("{\"width\":640,\"height\":480,\"video_codec\":\"h264\",\"languages\":[\"cs\",\"en\"]}"));

        assertNull(info.items);
        assertEquals(640, info.videoInfo.width);
        assertEquals("h264", info.videoInfo.videoCodec);
        assertEquals(2, info.videoInfo.languages.size());
    }
}
