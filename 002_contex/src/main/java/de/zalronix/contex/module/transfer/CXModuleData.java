/*
 * Pairs one transferable module's class with its payload string, as the single entry that
 * CXModuleDataCollection lists and CXModuleMarshaller converts to and from XML.
 */
package de.zalronix.contex.module.transfer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CXModuleData
{
    private Class<? extends CXTransferableModule> moduleClass;
    private String moduleData;

    /**
     * JAXB needs this no-argument constructor to create entries while reading XML, after which the
     * setters fill the fields.
     */
    public CXModuleData()
    {
    }

    public CXModuleData(Class<? extends CXTransferableModule> moduleClass, String moduleData)
    {
        this.moduleClass = moduleClass;
        this.moduleData = moduleData;
    }

    @XmlAttribute
    public Class<? extends CXTransferableModule> getModuleClass()
    {
        return moduleClass;
    }

    public void setModuleClass(Class<? extends CXTransferableModule> moduleClass)
    {
        this.moduleClass = moduleClass;
    }

    /**
     * In XML this property appears as a required element named content rather than under the
     * property's own name.
     */
    @XmlElement(required = true, name="content")
    public String getModuleData()
    {
        return moduleData;
    }

    public void setModuleData(String moduleData)
    {
        this.moduleData = moduleData;
    }
}
