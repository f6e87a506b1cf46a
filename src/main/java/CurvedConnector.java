/*
 * Animates a shape along a bowed path instead of a straight line. positionAt blends linearly from
 * the start state's position toward this tween's target. It then pushes the point sideways along
 * the perpendicular by a sine bulge, which is zero at both ends and largest midway. The bulge
 * grows with distance through arcFactor and has arcBase as its minimum.
 */
import java.awt.Point;
import java.awt.Shape;

public class CurvedConnector extends ShapeTween {

	private float startBias=0;
	private float endBias=0;
	private float arcFactor=0.2f;
	private float arcBase=5;
	private float currentArcHeight;

	public CurvedConnector(int durationMs, int x, int y, 
			float startBias, float endBias, float scale, float rotation, int alpha, 
			boolean visible, Shape endShape) {
		super(durationMs, x, y, scale, rotation, alpha, visible, endShape);
		this.startBias=startBias;
		this.endBias = endBias;
	}

	@Override
	public Point positionAt(Tween from, final float k) {
		
		float dist= this.distance(from.x, from.y, x, y);
		float arcHeight= dist*arcFactor + this.arcBase;
		// The biases trim the ends of the path, so progress k from 0 to 1 maps onto startBias to
		// 1-endBias.
		float p = startBias + (k*(1-startBias-endBias));
				
		double px= lerp(from.x, this.x, p);
		double py= lerp(from.y, this.y, p);
		// Example: from (0,0) to (100,0) at k 0.5 with no bias, the arc height is 25, the offset
		// is (0,-25), and the point is (50,-25).
		float bulge = (float) (arcHeight * Math.sin(p*Math.PI));
		currentArcHeight= bulge;
		final float dy = y-from.y;
		final float dx = from.x-x;
		// When the two endpoints coincide there is no direction to bow along, so the straight-line
		// point is returned.
		if(dist >0) {
			float sx = dy* bulge / dist;
			float sy = dx * bulge / dist;
			// The offset is negated when the start lies to the right of the target.
			if(from.x> x) {
				sx=-sx;
				sy=-sy;
			}
			px+=sx;
			py+=sy;
		}
		return new Point((int)Math.round(px), (int)Math.round(py));
	}

	private final float distance(int x1, int y1, int x2, int y2) {
		x2 -= x1;
		y2 -= y1;
		return (float) Math.sqrt(x2 * x2 + y2 * y2);
	}
	
	/**
	 * These setters return this so they can be chained after construction.
	 */
	public CurvedConnector setArcFactor(float arcFactor) {
		this.arcFactor= arcFactor;
		return this;
	}
	
	public CurvedConnector setArcBase(float arcBase) {
		this.arcBase = arcBase;
		return this;
	}

}
