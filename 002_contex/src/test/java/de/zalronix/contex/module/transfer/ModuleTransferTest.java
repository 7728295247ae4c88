/*
 * Round-trips module configuration through the two transfer formats. CXModuleMarshaller turns
 * pairs of module class and data into an XML string and back. The stream marshaller is driven by
 * hand in a fixed order: start document; then start, export and end for each module; then end
 * document. The stream unmarshaller reads the result back one module at a time and passes itself
 * to importConfiguration to read that module's content. TransferContext is checked as a map of
 * values with a default namespace and named ones.
 */
package de.zalronix.contex.module.transfer;

import static org.junit.Assert.*;

import de.zalronix.contex.module.ModuleType;
import de.zalronix.contex.module.transfer.exception.TransferException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;

/** Module configuration transfer. */
public class ModuleTransferTest {

    /** A module that exports its configuration as text into the export stream. */
    public static class ConfModule implements CXTransferableModule {
        /**
         * Set by importConfiguration for the assertion in streamRoundTrip.
         */
        String imported;

        public String getModuleName() { return getClass().getSimpleName(); }
        public boolean start() { return true; }
        public ModuleType getModuleType() { return ModuleType.Service; }
        public String getModuleVersion() { return "1.0"; }
        public void deleteConfiguration(String moduleClass, TransferContext ctx) { }

        public void exportConfiguration(String moduleClass, TransferContext ctx, ICXModuleMarshaller out)
                throws TransferException {
            try {
                // The bytes go straight to the marshaller's raw stream; the "&amp;" in them comes
                // back as "&" on import, so the text is read as XML character data.
                out.getOutputStream().write(("conf of " + getModuleName() + " &amp; more").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The IOException is wrapped because the method may only throw TransferException.
                throw new TransferException(e);
            }
        }

        public void importConfiguration(String moduleClass, TransferContext ctx, ICXModuleUnmarshaller in)
                throws TransferException {
            try {
                // Reads the current module's content; afterwards the unmarshaller reports the
                // module end.
                imported = in.getModuleContent();
            } catch (Exception e) {
                throw new TransferException(e);
            }
        }
    }

    /**
     * Differs from ConfModule only in version, so the round trip can tell the two descriptors
     * apart by version as well as class.
     */
    public static class OtherModule extends ConfModule {
        @Override
        public String getModuleVersion() { return "2.5"; }
    }

    @Test
    public void marshallerRoundTrip() throws Exception {
        CXModuleMarshaller marshaller = new CXModuleMarshaller();
        // The data "a<b" contains a markup character and must come back unchanged.
        String xml = marshaller.marshal(new CXModuleData(ConfModule.class, "a<b"), new CXModuleData(OtherModule.class, "c"));
        CXModuleData[] back = marshaller.unmarshal(xml);
        assertEquals(2, back.length);
        assertEquals(ConfModule.class, back[0].getModuleClass());
        assertEquals("a<b", back[0].getModuleData());
        assertEquals(OtherModule.class, back[1].getModuleClass());
        // Marshalling no modules yields XML that unmarshals to an empty array.
        assertEquals(0, marshaller.unmarshal(marshaller.marshal()).length);
    }

    @Test
    public void streamRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer and the marshaller share out, so raw bytes and writer output land in one
        // buffer in the order written.
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        CXModuleStreamMarshaller marshaller = new CXModuleStreamMarshaller(out, writer);
        ConfModule[] modules = {new ConfModule(), new OtherModule()};
        TransferContext ctx = new TransferContext();
        marshaller.writeStartXML();
        for (ConfModule module : modules) {
            marshaller.writeStartModule(module);
            module.exportConfiguration(module.getClass().getName(), ctx, marshaller);
            marshaller.writeEndModule();
        }
        marshaller.writeEndXML();
        writer.close();

        CXModuleStreamUnmarshaller unmarshaller = new CXModuleStreamUnmarshaller(
                XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(out.toByteArray())));
        for (ConfModule module : modules) {
            // Gives the next module's class and version, and leaves the reader before the content,
            // so isModuleEnd stays false until importConfiguration has read it.
            ModuleDescriptor descriptor = unmarshaller.nextModule();
            assertEquals(module.getClass(), descriptor.getModuleClass());
            assertEquals(module.getModuleVersion(), descriptor.getVersion());
            assertFalse(unmarshaller.isModuleEnd());
            module.importConfiguration(descriptor.getModuleClass().getName(), ctx, unmarshaller);
            assertEquals("conf of " + module.getModuleName() + " & more", module.imported);
            assertTrue(unmarshaller.isModuleEnd());
        }
        // After the last module nextModule returns null.
        assertNull(unmarshaller.nextModule());
    }

    @Test
    public void transferContextNamespaces() {
        TransferContext ctx = new TransferContext();
        // put returns the previous value, null for a new key.
        assertNull(ctx.put(TransferContext.OVERWRITE, true));
        assertEquals(true, ctx.put(TransferContext.OVERWRITE, false));
        // The namespaced put and putAll write into "ns", which stays apart from the default
        // namespace: VERSION is not visible without it.
        ctx.put("ns", TransferContext.VERSION, "1");
        ctx.putAll("ns", Collections.singletonMap("k", "v"));
        assertEquals(false, ctx.get(TransferContext.OVERWRITE));
        assertNull(ctx.get(TransferContext.VERSION));
        assertEquals("1", ctx.get("ns", TransferContext.VERSION));
        // "ns" holds VERSION and k; the default namespace holds only OVERWRITE.
        assertEquals(2, ctx.getAsMap("ns").size());
        assertEquals(1, ctx.getAsMap().size());
        // A missing namespace gives an empty map and null values, not an exception.
        assertTrue(ctx.getAsMap("missing").isEmpty());
        assertNull(ctx.get("missing", "k"));
        // The count of two covers "ns" and the namespace holding OVERWRITE.
        assertEquals(2, ctx.getNamespaces().size());
        try {
            // Maps returned by getAsMap reject changes.
            ctx.getAsMap("ns").put("x", "y");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
