/*
 * Checks each public element of the source public.xml in two ways: the pinned id must equal the
 * static field of the same type and name in the generated R class, and the packaged resource table
 * must name that id with the same type and name. Each mismatch is added to a list instead of
 * failing at once, and the closing assertion prints the whole list.
 */
package com.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** The committed R.java and the packaged resource table agree on every id pinned in public.xml. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void publicIdsMatchRAndResourceTable() throws Exception {
        NodeList pins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/public.xml")).getElementsByTagName("public");
        // Without this guard, a missing tag or an empty file would leave the loop nothing to check
        // and the test would pass.
        assertTrue(pins.getLength() > 0);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<String>();
        for (int i = 0; i < pins.getLength(); i++) {
            Element e = (Element) pins.item(i);
            String type = e.getAttribute("type");
            String name = e.getAttribute("name");
            // Integer.decode takes the 0x-prefixed hex form; an id it can't parse throws
            // NumberFormatException, which ends the test instead of joining the list.
            int id = Integer.decode(e.getAttribute("id"));
            String pin = type + "/" + name + " " + e.getAttribute("id");
            try {
                // R$type is the binary name of the nested class, so a pin of type string reads the
                // field of that name in R.string; R is looked up in com.dradelix.inventory, not in
                // this test's package.
                int field = Class.forName("com.dradelix.inventory.R$" + type).getField(name).getInt(null);
                if (field != id) {
                    wrong.add(pin + ": R has 0x" + Integer.toHexString(field));
                }
            } catch (ReflectiveOperationException ex) {
                wrong.add(pin + ": not in R (" + ex + ")");
            }
            try {
                // getResourceName gives package:type/name for a known id and throws
                // NotFoundException for an id the table lacks.
                String packaged = res.getResourceName(id);
                if (!("com.dradelix.inventory:" + type + "/" + name).equals(packaged)) {
                    wrong.add(pin + ": table has " + packaged);
                }
            } catch (Resources.NotFoundException ex) {
                wrong.add(pin + ": not in the resource table");
            }
        }
        // Comparing with an empty string makes a failure show every mismatch, one per line.
        assertEquals("", String.join("\n", wrong));
    }
}
