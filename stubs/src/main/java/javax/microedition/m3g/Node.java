// Plain stand-in for the JSR-184 (M3G) class Node, written from the game's callers.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

	Node parent;
	boolean renderingEnabled = true;

	public Node getParent() {
		return parent;
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	// Transform from this node's space to the target's: the product of the node
	// transforms from the target's child down to this node. Only handles a
	// target that is this node or one of its ancestors (false otherwise).
	public boolean getTransformTo(Node target, Transform out) {
		Transform result = new Transform();
		Node n = this;
		while (n != target) {
			if (n == null) {
				return false;
			}
			Transform t = new Transform();
			t.set(n.transform);
			t.postMultiply(result);
			result = t;
			n = n.parent;
		}
		out.set(result);
		return true;
	}
}
