/*
 * Holds one chart data point (label, value, colour, effect and mark number) together with the pie
 * sector or bar polygon recorded for it when it is drawn.
 */
import java.awt.Polygon;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

// clase auxiliar
class GrDato {
	public String et;
	public double v;
	public int cf, ef, nm;
	public Arc2D arc;
	public Polygon pol;

	public GrDato(String get, double gv, int gcf, int gef, int mar) {
		et = get;
		v = gv;
		cf = gcf;
		ef = gef;
		nm = mar;
	}

	public void Arco(Rectangle2D r, double ai, double af) {// sector de tarta
		arc = new Arc2D.Double();
		arc.setArc(r, ai, af, Arc2D.PIE);
	}

	public void Poly(int[] xp, int[] yp, int p) {// barra de contorno poligonal
		pol = new Polygon(xp, yp, p);
	}
}
