package com.adsmogo.model.obj;

/**
 * One ad network entry of a config: which network (type), its key and its share of the rotation.
 */
public class Ration implements Cloneable {
	/** The network id, replaced by the campaign id for custom ads. */
	public String nid = "";
	/** The adapter type. */
	public int type;
	/** The network name, told to the listeners. */
	public String name = "";
	/** The network key (publisher id). */
	public String key = "";
	/** Extra count parameters. */
	public String tag = "";
	/** The network's test mode. */
	public boolean testmodel;
	/** The share of the rotation. */
	public double weight;
	/** The order among rations of the same config. */
	public int priority;

	@Override
	public Ration clone() {
		try {
			return (Ration) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "Ration[" + nid + "|" + type + " " + name + " weight " + weight + "]";
	}
}
