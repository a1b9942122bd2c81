// Plain stand-in for the JSR-184 (M3G) class Graphics3D, written from the game's callers.
// No renderer: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Graphics3D {

	private static Graphics3D instance;

	private int viewportX, viewportY, viewportWidth, viewportHeight;
	private Vector lights = new Vector();
	private Vector lightTransforms = new Vector();
	private Camera camera;
	private Transform cameraTransform;
	private Object target;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void setViewport(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	public int addLight(Light light, Transform transform) {
		lights.addElement(light);
		lightTransforms.addElement(transform);
		return lights.size() - 1;
	}

	public void setLight(int index, Light light, Transform transform) {
		lights.setElementAt(light, index);
		lightTransforms.setElementAt(transform, index);
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		this.cameraTransform = transform;
	}

	public void bindTarget(Object target) {
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	/**
	 * Does nothing in this stub, unlike M3G, which clears the bound target's buffers.
	 */
	public void clear(Background background) {
	}

	/**
	 * Draws nothing here, whereas M3G renders the node.
	 */
	public void render(Node node, Transform transform) {
	}
}
