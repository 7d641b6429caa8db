package model;

/** A job an adventurer can have. */
public final class Job {
	public int id;
	public String name;
	/** 7: a job paid 60% in wages. */
	public int kind;
}
