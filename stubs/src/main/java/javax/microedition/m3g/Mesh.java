// Plain stand-in for the JSR-184 (M3G) class Mesh, written from the game's callers (one submesh).
package javax.microedition.m3g;

public class Mesh extends Node {

	private VertexBuffer vertices;
	private IndexBuffer[] submeshes;
	private Appearance[] appearances;

	/**
	 * Accepts null buffers; M3G throws NullPointerException.
	 */
	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this.vertices = vertices;
		this.submeshes = new IndexBuffer[] { submesh };
		this.appearances = new Appearance[] { appearance };
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}

	public IndexBuffer getIndexBuffer(int index) {
		return submeshes[index];
	}
}
