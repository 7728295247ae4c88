/*
 * Holds the list that JAXB unmarshals from an "endpoints" root element, with one
 * PreconfiguredEndpoint per "endpoint" child element.
 */
package de.zalronix.contex.service.endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stores a collection of preconfigured endpoints to be used for JaxB
 * serialization.
 */
@XmlRootElement(name = "endpoints")
public class PreconfiguredEnpointCollection {

	/**
	 * Stores endpoints
	 */
	private List<PreconfiguredEndpoint> endpoints;

	public PreconfiguredEnpointCollection() {
		// Starts with an empty list so that addEndpoint works before any setter call.
		this.endpoints = new ArrayList<PreconfiguredEndpoint>();
	}

	/**
	 * Placed on the getter, this maps each repeated endpoint element to one list entry.
	 */
	@XmlElement(name = "endpoint")
	public List<PreconfiguredEndpoint> getEndpoints() {
		return this.endpoints;
	}

	public void setEndpoints(final List<PreconfiguredEndpoint> endpoints) {
		this.endpoints = endpoints;
	}

	public void addEndpoint(final PreconfiguredEndpoint ep) {
		this.endpoints.add(ep);
	}
}
