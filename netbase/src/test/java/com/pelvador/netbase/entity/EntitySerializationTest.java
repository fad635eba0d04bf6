/*
 * Round-trips a DocumentInfo holding two messages and a DocumentDetail through Java serialization
 * and checks that set values and field defaults come back.
 */
package com.pelvador.netbase.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class EntitySerializationTest {

    @Test
    public void documentWithMessagesSurvivesSerializationWithItsDefaults() throws Exception {
        DocumentInfo info = new DocumentInfo();
        MessageInfo message = new MessageInfo();
        message.content = "大家好";
        info.cuepoint.add(message);
        // Left as constructed, so after reading it shows the defaults survive: event "offline",
        // account_id empty and user_id null.
        info.cuepoint.add(new MessageInfo());
        DocumentDetail detail = new DocumentDetail();
        detail.page = 3;
        detail.doc = "slides";

        // Both objects share one stream and must be read back in the order written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(info);
            out.writeObject(detail);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            DocumentInfo infoBack = (DocumentInfo) in.readObject();
            DocumentDetail detailBack = (DocumentDetail) in.readObject();

            // Both messages must survive, the unset one included, in list order.
            assertEquals(2, infoBack.cuepoint.size());
            assertEquals("大家好", infoBack.cuepoint.get(0).content);
            MessageInfo fresh = infoBack.cuepoint.get(1);
            assertEquals("offline", fresh.event);
            assertEquals("", fresh.account_id);
            assertNull(fresh.user_id);
            assertEquals(3, detailBack.page);
            assertEquals("slides", detailBack.doc);
        }
    }
}
