/*
 * Free list of SampleNode objects linked through next; nodes are reused so that new samples avoid
 * allocation once enough nodes have been released.
 */
package com.eltetia.oneshotfree.shake;

class NodePool {

	private SampleNode head;

	public SampleNode obtain() {
		SampleNode node;
		if (head == null) {
			node = new SampleNode();
		} else {
			node = head;
			head = node.next;
		}
		return node;
	}

	void release(SampleNode node) {
		node.next = head;
		head = node;
	}
}
