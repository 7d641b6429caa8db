package model;

/** A shop's state; bit 4 of flags: stock bought this phase. */
public final class Shop implements java.io.Serializable {
	public int flags;
}
