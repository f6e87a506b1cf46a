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

	public CurvedConnector(int animationId, int initX, int initY, 
			float startBias, float endBias, float initAlpha, float alpha, int rotation, 
			boolean resize, Shape endShape) {
		super(animationId, initX, initY, initAlpha, alpha, rotation, resize, endShape);
		this.startBias=startBias;
		this.endBias = endBias;
	}

	@Override
	public Point positionAt(Tween s0, final float k) {
		
		float dA= this.distance(s0.x, s0.y, x, y);
		float arcHeight= dA*arcFactor + this.arcBase;
		// The biases trim the ends of the path, so progress k from 0 to 1 maps onto startBias to
		// 1-endBias.
		float k2 = startBias + (k*(1-startBias-endBias));
				
		double tx1= lerp(s0.x, this.x, k2);
		double ty1= lerp(s0.y, this.y, k2);
		// Example: from (0,0) to (100,0) at k 0.5 with no bias, the arc height is 25, the offset
		// is (0,-25), and the point is (50,-25).
		float dha = (float) (arcHeight * Math.sin(k2*Math.PI));
		currentArcHeight= dha;
		final float dy = y-s0.y;
		final float dx = s0.x-x;
		// When the two endpoints coincide there is no direction to bow along, so the straight-line
		// point is returned.
		if(dA >0) {
			float sx = dy* dha / dA;
			float sy = dx * dha / dA;
			// The offset is negated when the start lies to the right of the target.
			if(s0.x> x) {
				sx=-sx;
				sy=-sy;
			}
			tx1+=sx;
			ty1+=sy;
		}
		return new Point((int)Math.round(tx1), (int)Math.round(ty1));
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
