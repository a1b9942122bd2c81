// Plain stand-in for the JSR-184 (M3G) class Appearance, written from the game's callers.
package javax.microedition.m3g;

public class Appearance extends Object3D {

	CompositingMode compositingMode;
	PolygonMode polygonMode;
	Material material;
	private Texture2D[] textures = new Texture2D[1];

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public PolygonMode getPolygonMode() {
		return polygonMode;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	// As JSR-184: a new Appearance referring to the same component objects.
	public Object3D duplicate() {
		Appearance a = new Appearance();
		a.compositingMode = compositingMode;
		a.polygonMode = polygonMode;
		a.material = material;
		a.textures[0] = textures[0];
		return a;
	}
}
