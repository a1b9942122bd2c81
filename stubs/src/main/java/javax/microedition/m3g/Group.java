// Plain stand-in for the JSR-184 (M3G) class Group, written from the game's callers.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

	private Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
		child.parent = this;
	}

	public void removeChild(Node child) {
		if (children.removeElement(child)) {
			child.parent = null;
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
