/*
 * Holds one int id; nothing in the class sets it.
 */
package cc.leme.jf.client.model;

/**
 * A running media task, found by its id.
 */
public class TaskBean {
	private int taskID;

	public int getTaskID() {
		return taskID;
	}

}
