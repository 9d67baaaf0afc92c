/*
 * Checks the folder model without any UI: display names derived from path keys, and a
 * RootDirectory tree that keeps its shape, breadcrumbs, title parts and files through a round trip
 * via JSON text.
 */
package com.alsanex.kyokushin;

import static org.junit.Assert.assertEquals;

import com.alsanex.AlsanexApp;
import com.alsanex.PropertiesI;
import com.alsanex.model.FileHolder;
import com.alsanex.model.FolderHolder;
import com.alsanex.model.RootDirectory;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void namesAreMadeFromKeysWithTheNumberPrefixHiddenUnlessKept() {
        // Folder names come from the last segment of the key, e.g. 03_jiyu_kumite gives Jiyu
        // Kumite and kihon_x gives Kihon X; a file keeps its segment as it is.
        assertEquals("Jiyu Kumite", new FolderHolder("kyokushin/03_jiyu_kumite/").getName());
        assertEquals("Kihon X", new FolderHolder("kyokushin/kihon_x").getName());
        assertEquals("Seiken_A.mp4", new FileHolder("kyokushin/01_tsuki/Seiken_A.mp4").getName());
        // With KEEP_NUMBER_PREFIX set, the number stays and is shown as 03 followed by a space.
        AlsanexApp.properties.setProperty(PropertiesI.KEEP_NUMBER_PREFIX, "true");
        assertEquals("03 Jiyu Kumite", new FolderHolder("kyokushin/03_jiyu_kumite/").getName());
    }

    @Test
    public void rootDirectoryAddsMissingParentsAndJsonKeepsTheTree() throws Exception {
        RootDirectory root = new RootDirectory("kyokushin/");
        // Adding a file creates the missing kihon and tsuki folders, so the root ends with one
        // subfolder whose children keep insertion order, Tsuki then Geri.
        root.addFile("kyokushin/01_kihon/01_tsuki/seiken_A.mp4");
        root.addFolder("kyokushin/01_kihon/02_geri/");
        root.addFile("kyokushin/01_kihon/02_geri/mae_geri_B.mp4");
        FolderHolder kihon = root.getSubDirs().get(0);
        assertEquals(1, root.getSubDirs().size());
        assertEquals(Arrays.asList("Tsuki", "Geri"), Arrays.asList(kihon.getSubDirs().get(0).getName(), kihon.getSubDirs().get(1).getName()));
        FolderHolder geri = kihon.getSubDirs().get(1);
        geri.addBreadCrumb("Kihon");
        geri.addBreadCrumb("Geri");
        geri.addTitlePart("Front kick");

        // Parses the whole tree back from its JSON text and reaches geri by key through its
        // parent; the last assert compares the full JSON of both nodes.
        FolderHolder copy = FolderHolder.fromJson(new JSONObject(root.toJson().toString())).getSubDirByKey("kyokushin/01_kihon/")
                .getSubDirByKey("kyokushin/01_kihon/02_geri/");
        assertEquals("Kihon > Geri", copy.getBreadCrumbString());
        assertEquals(Arrays.asList("Front kick"), copy.getTitleParts());
        assertEquals("mae_geri_B.mp4", copy.getFiles().get(0).getName());
        assertEquals(geri.toJson().toString(), copy.toJson().toString());
    }
}
