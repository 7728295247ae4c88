/*
 * Turns module entries into XML strings and back, using one JAXB context built for
 * CXModuleDataCollection. The array methods wrap or unwrap a collection and delegate to the
 * collection methods, which create a fresh marshaller or unmarshaller on every call, so the shared
 * context is the only state.
 */
package de.zalronix.contex.module.transfer;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class CXModuleMarshaller
{
    private JAXBContext ctx;

    public CXModuleMarshaller() throws JAXBException
    {
        // JAXB reaches CXModuleData through the collection's property type, so only the root class
        // is listed.
        ctx = JAXBContext.newInstance(CXModuleDataCollection.class);
    }

    public String marshal(CXModuleData... data) throws JAXBException
    {
        return marshalCollection(new CXModuleDataCollection(data));
    }

    public String marshalCollection(CXModuleDataCollection collection) throws JAXBException
    {
        Marshaller marshaller = ctx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        StringWriter stringWriter = new StringWriter();
        marshaller.marshal(collection, stringWriter);
        return stringWriter.toString();
    }

    public CXModuleData[] unmarshal(String xml) throws JAXBException
    {
        // An empty modules list yields a zero-length array.
        return unmarshalCollection(xml).getModuleData().toArray(new CXModuleData[]{});
    }

    public CXModuleDataCollection unmarshalCollection(String xml) throws JAXBException
    {
        Unmarshaller um = ctx.createUnmarshaller();

        // DTDs and external entities are not resolved while reading the input
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader reader;
        try
        {
            reader = inputFactory.createXMLStreamReader(new StringReader(xml));
        }
        catch (XMLStreamException e)
        {
            // Rethrowing as JAXBException leaves callers with a single checked exception type.
            throw new JAXBException(e);
        }

        return (CXModuleDataCollection) um.unmarshal(reader);
    }
}
