/*
 * Acts as the XML root that holds CXModuleData entries, nested inside a modules wrapper element.
 */
package de.zalronix.contex.module.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CXModuleDataCollection {
    private Collection<CXModuleData> moduleData;

    public CXModuleDataCollection()
    {
        // Starting empty keeps the getter from returning null until a setter replaces the list.
        moduleData = new ArrayList<>();
    }

    public CXModuleDataCollection(CXModuleData[] data)
    {
        // Copies the array into a growable list; a null array throws NullPointerException.
        moduleData = new ArrayList<>(Arrays.asList(data));
    }

    @XmlElementWrapper(name = "modules")
    public Collection<CXModuleData> getModuleData()
    {
        return moduleData;
    }

    public void setModuleData(Collection<CXModuleData> moduleData)
    {
        // Keeps the caller's collection itself, so its later changes show through.
        this.moduleData = moduleData;
    }
}
