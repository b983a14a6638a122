package eu.ixmero.resourcemanagment;

import eu.ixmero.cloudaccess.api2.CloudResource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The resources of one token, saved to disk by ResourceCache. A saved list whose version is not
 * the current one is flushed on load.
 */
public final class ResourceList extends ArrayList<CloudResource> implements Serializable {
	private static final long serialVersionUID = 1L;

	public int version = 2;
}
