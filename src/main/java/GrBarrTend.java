/*
 * Draws a bar chart or a line (trend) chart with one or more data series into an ARGB image. Serie
 * and Dato collect the data first, and Construye then sets colours and flags and calls
 * PintaGrafica. PintaGrafica lays out the labels, legend, axes and tick marks, then calls
 * PintaSerie once per series, and PintaSerie calls PintaBarra once per data point. The fields
 * xs/ys (legend cursor), xt/yt (previous line point) and e are shared across these calls, so the
 * drawing order matters. Each Construye call paints over the same image without clearing it.
 */
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Vector;

class GrBarrTend {
	private boolean barras;
	/**
	 * Holds the index of the last series, or -1 when there is none, so NumSer returns an index
	 * rather than a count.
	 */
	private int ns; // número de series
	private Vector ser;
	private int Dim;
	private String etx, ety;
	private BufferedImage im;
	private Graphics2D g;
	private int tf; // tamaño de la fuente
	/**
	 * xs/ys is where the next legend entry goes; xt/yt is the previous trend-line point, and -1
	 * means there is no previous point.
	 */
	private int xs, ys, xt, yt;
	private boolean Bd, Bs, Bv;
	private int c0; // color de fondo
	private int c1; // color de dibujo
	private int c2; // color de contorno de dibujo
	private int c3; // color de texto
	private int c4; // color de fondo bolsas
	private int c5; // color rótulos de etiquetas
	private GrColor color;

	/**
	 * Only entries 0, 2 and 3 are used: 0 is the normal stroke, 2 is for grid lines and 3 is for
	 * borders when Bd is set.
	 */
	private BasicStroke[] BS;
	private Paint ori;
	private GrEfectos e;
	private boolean invf;

	GrBarrTend(boolean barras, int gw, int gh, String getx, String gety,
			GrColor col, BasicStroke[] bs) {
		color = col;
		BS = bs;
		ns = -1;
		ser = new Vector();
		this.barras = barras;
		etx = getx;
		ety = gety;
		im = new BufferedImage(gw, gh, BufferedImage.TYPE_INT_ARGB);
		g = im.createGraphics();
		// Every texture fill is followed by restoring this paint through GrEfectos.Ori, so that
		// later setColor calls take effect.
		ori = g.getPaint();
		invf = true;
	}

	public void Serie(String et, int cf, int ef) {
		ns++;
		ser.add(new GrSerie(et, cf, ef));
	}

	/**
	 * Adds the point to the most recently added series; if there is no series yet, it creates one
	 * named by the point's label and using its colours.
	 */
	public void Dato(String et, double v, int cf, int ef, int nm) {
		if (ns == -1)
			Serie(et, cf, ef); // forzar serie
		GrSerie s = (GrSerie) ser.get(ns);
		s.Dato(et, v, cf, ef, nm);
	}

	public Graphics2D Graphic() {
		return g;
	}

	public int NumSer() {
		return ns;
	}

	/**
	 * The drawing loops treat nd as the last data index, not the count.
	 */
	public int NumDat(int ns) {
		GrSerie s = (GrSerie) ser.get(ns);
		return s.nd;
	}

	public Polygon Poly(int ns, int nd) { // polígono de una barra
		GrSerie s = (GrSerie) ser.get(ns);
		return (s.Poly(nd));
	}

	public int NumMar(int ns, int nd) { // núm.marca de un dato de una serie
		GrSerie s = (GrSerie) ser.get(ns);
		return (s.Marca(nd));
	}

	/**
	 * Works inward: a 2 px margin, the X label, the legend box, the Y label, the Y-value gutter
	 * and the 3D offset are each taken out of x/y/w/h before the axes and series are drawn.
	 */
	private void PintaGrafica(int x, int y, int w, int h) {
		x += 2;
		y += 2;
		w -= 4;
		h -= 4;
		boolean blx = false;
		Font fn = new Font("Arial", Font.PLAIN, tf);
		TextLayout tl;
		int ls = 0, j;
		double mv = 0, d;
		long tt;
		for (int i = 0; i <= ns; i++) { // ancho máx. etiqueta série y mayor cota
			GrSerie s = (GrSerie) ser.get(i);
			d = s.Max();
			if (mv < d)
				mv = d;
			if (Bs && ns > 0) { // ancho máximo de series
				tl = new TextLayout(s.et, fn, g.getFontRenderContext());
				j = (int) tl.getAdvance();
				if (ls < j)
					ls = j;
				tl = null;
			}
			if ((!blx) && s.EtiDat())
				blx = true;
		}
		// Truncates the maximum to two decimals, e.g. 12.347 becomes 1234 and then 12.34; this
		// value is the top of the Y scale.
		tt = (long) (mv * 100);
		mv = tt / 100D;
		String st = String.valueOf(mv);
		tl = new TextLayout(st, fn, g.getFontRenderContext());
		// le is the gutter left of the Y axis: the width of the widest value label plus 10 px.
		int le = (int) (tl.getAdvance() + 10); // ancho máximo cota Y
		fn = null;
		tl = null;
		st = null;
		// Adds room for the colour swatch (tf) and padding to the widest series name.
		if (ls > 0)
			ls += tf + 12;
		if (etx.length() > 0) { // etiqueta eje X
			fn = new Font("Arial", Font.PLAIN, tf);
			g.setColor(color.color(c5, 0));
			tl = new TextLayout(etx, fn, g.getFontRenderContext());
			int xp, yp;
			// With a legend, the X label sits over the legend column; without one, it is
			// right-aligned at the bottom and the plot height shrinks to make room for it.
			if (ls > 0) {
				xp = x + w - ls + 2;
				yp = y + h - tf;
				if (blx)
					yp -= (tf + 2);
			} else {
				xp = x + w - (int) tl.getAdvance();
				yp = y + h - tf;
				h -= (tf + 1);
			}
			tl.draw(g, xp, yp + (int) tl.getAscent());
			tl = null;
			fn = null;
		}
		if (ls > 0) { // recuadro derecha etiquetas series
			g.setColor(color.color(c1, 0));
			xs = x + w - ls + 2;
			ys = y;
			// The legend box is one row of tf+2 per series plus 6 px of padding.
			g.drawRect(xs, ys, ls - 2, (ns + 1) * (tf + 2) + 6);
			xs += 3;
			ys += 3;
			w -= ls;
		}
		if (ety.length() > 0) { // etiqueta eje Y
			fn = new Font("Arial", Font.PLAIN, tf);
			g.setColor(color.color(c5, 0));
			tl = new TextLayout(ety, fn, g.getFontRenderContext());
			int xp;
			int a = (int) tl.getAdvance();
			// Centres the Y label over the axis at x+le, unless half its width would exceed that,
			// in which case it is left-aligned.
			if ((a / 2) > x + le)
				xp = x + 2;
			else
				xp = x + le - (a / 2);
			tl.draw(g, xp, y + tl.getAscent());
			tl = null;
			fn = null;
			y += tf + 2;
			h -= tf + 1;
		}
		x += le;
		w -= le;
		// The 3D depth offset is 6 px up and to the right; the same 6 reappears in the walls, bars
		// and tick slants.
		if (Dim != 0) { // 3D
			w -= 6;
			h -= 6;
			y += 6;
		}
		// hx leaves room under the X axis for data labels when any series has them.
		int hx = (blx ? tf + 5 : 3);
		int hh = h - hx;
		int[] xp, yp;
		if (Dim == 0) { // hh = eje Y
			g.setColor(color.color(c1, 0));
			g.drawLine(x, y, x, y + hh); // pinta eje Y
			g.drawLine(x, y + hh, x + w, y + hh); // pinta eje X
		} else { // 3D: colorea eje Y
			// In 3D, the back wall and floor are parallelograms filled with the effect -1 hatch.
			xp = new int[4];
			yp = new int[4];
			xp[0] = x;
			yp[0] = y;
			xp[1] = x;
			yp[1] = y + hh;
			xp[2] = x + 6;
			yp[2] = y + hh - 6;
			xp[3] = x + 6;
			yp[3] = y - 6;
			e = new GrEfectos(g, color, -1, c2, c0, false);
			g.fillPolygon(xp, yp, xp.length);
			e.Ori(g, ori);
			e = null;
			g.setColor(color.color(c1, 0));
			g.drawPolygon(xp, yp, xp.length);
			xp[0] = x;
			yp[0] = y + hh;
			xp[1] = x + w;
			yp[1] = y + hh;
			xp[2] = x + w + 6;
			yp[2] = y + hh - 6;
			xp[3] = x + 6;
			yp[3] = y + hh - 6;
			e = new GrEfectos(g, color, -1, c2, c0, false);
			g.fillPolygon(xp, yp, xp.length);
			e.Ori(g, ori);
			e = null;
			g.setColor(color.color(c1, 0));
			g.drawPolygon(xp, yp, xp.length);
		}
		// Pushes the top down so the highest tick label is not clipped.
		if (Dim != 0) { // estiramos digitos cota Y
			y += tf - 6;
			h -= (tf - 6);
			hh = hh - (tf - 6);
		} else {
			y += tf;
			h -= tf;
			hh = hh - tf;
		}
		// calcula núm. marcas en el eje Y
		int ci = 21;
		double ht;
		while (true) {
			ht = (double) hh / (ci - 1);
			if ((int) ht >= tf + 2 || ci == 2)
				break;
			ci--;
		}
		double id, vd, y1;
		long vl, il, tt1;
		int cd, ld, ad;
		// barrido de abajo a arriba marcas en el eje Y
		ld = (Dim == 0 ? 0 : 6);
		fn = new Font("Arial", Font.PLAIN, tf);
		// id is the exact step and il is its truncated value. Labels are whole numbers when the
		// step is integral or mv ≥ 100; otherwise they are two-decimal values accumulated step by
		// step.
		id = mv / (ci - 1);
		vd = 0;
		il = (long) ((mv / (ci - 1)));
		vl = 0;
		y1 = y + hh;
		for (int i = 0; i < ci; i++) {
			// No grid line is drawn at i=0, since that is the X axis; in 3D, ld raises the lines
			// onto the back wall.
			if (i > 0) {
				g.setStroke(BS[2]);
				g.setColor(color.color(c2, 0));
				g.drawLine(x + 1, (int) y1 - ld, x + w, (int) y1 - ld);
				g.setStroke(BS[0]);
				if (Dim != 0) {
					g.setColor(color.color(c1, 0));
					g.drawLine(x, (int) y1, x + ld, (int) y1 - ld);
				}
			}
			if ((id == il) || (mv >= 100)) {
				// The label is taken before vl is advanced, so tick i shows round(id*i): for
				// mv=100 and 5 ticks that gives 0, 25, 50, 75, 100.
				st = String.valueOf(vl);
				vl = Math.round(id * (i + 1));
			} else {
				tt1 = (long) (vd * 100);
				vd = tt1 / 100D;
				st = String.valueOf(vd);
				vd += id;
			}
			g.setColor(color.color(c1, 0));
			tl = new TextLayout(st, fn, g.getFontRenderContext());
			tl.draw(g, x - 2 - tl.getAdvance(), (float) y1);
			tl = null;
			y1 = y1 - ht;
		} // pinta cotas del eje Y
		fn = null;
		w -= 2;
		x += 2;
		cd = 0;
		// toma la primera serie
		GrSerie s = (GrSerie) ser.get(0);
		cd = s.nd + 1;
		// ad is the slot width (integer division). E.g. w=400 with 5 points gives ad=80, with
		// ticks at x+40, x+120, and so on.
		ad = w / cd; // barrido izquierda a derecha para marcas en el eje X
		int y11 = y + hh;
		int x1 = x + (ad / 2);
		ld = (Dim == 0 ? 0 : 6);
		fn = new Font("Arial", Font.PLAIN, tf);
		for (int i = 0; i < cd; i++) {
			g.setColor(color.color(c1, 0));
			g.drawLine(x1, y11, x1, y11 + 3);
			if (Dim > 0) {
				g.setColor(color.color(c1, 0));
				g.drawLine(x1, y11, x1 + ld, y11 - ld);
			}
			// Trend charts get a vertical grid line at each slot centre.
			if (!barras) {
				g.setStroke(BS[2]);
				g.setColor(color.color(c2, 0));
				g.drawLine(x1 + ld, y, x1 + ld, y11 - 1);
				g.setStroke(BS[0]);
			}
			if (s.Eti(i).length() > 0) {
				g.setColor(color.color(c1, 0));
				tl = new TextLayout(s.Eti(i), fn, g.getFontRenderContext());
				tl.draw(g, x1 - tl.getAdvance() / 2, y11 + 4 + tl.getAscent());
				tl = null;
			}
			x1 += ad;
		} // pinta etiquetas de datos en el eje X
		fn = null;
		cd = 0;
		s = (GrSerie) ser.get(0); // toma la primera serie
		cd = s.nd + 1;
		// ab is the bar width per series. E.g. as=80, 3D, 2 series: (80-6)/2 = 37, and PintaSerie
		// receives 43, of which PintaBarra uses 37 for the front face and 6 for the depth.
		int as = w / cd;
		int x11 = x + 2 + (Dim > 0 ? 3 : 0);
		y11 = y + hh;
		ys++;
		int dm = (ns == 0 ? 0 : (Dim > 0 ? 6 : 0));
		int ab;
		if (ns == 0)
			ab = as - 4;
		else
			ab = (as - dm) / (ns + 1); // anchura barra por serie
		int av;
		// Bars of successive series sit side by side, ab apart; trend lines all start at the slot
		// centre, so av is 0.
		if (barras)
			av = ab;
		else {
			av = 0;
			x11 = x + (as / 2) + dm;
		}
		for (int i = 0; i <= ns; i++) {// pinta serie a serie barras o tendencia
			PintaSerie(i, as, ab + dm, x11, y11, mv, hh);
			x11 += av;
		}
	}

	/**
	 * Draws one legend entry when there are several series and Bs is set, moving ys down by one
	 * row. It resets xt/yt so this series' line does not join the previous series.
	 */
	private void PintaSerie(int n, int as, int ab, int x, int y, double m,
			int h) {
		GrSerie s = (GrSerie) ser.get(n);
		int xp[], yp[];
		if ((ns > 0 && (Bs))) { // dibuja etiqueta serie a color
			xp = new int[4];
			yp = new int[4];
			xp[0] = xs;
			yp[0] = ys;
			xp[1] = xs + tf;
			yp[1] = ys;
			xp[2] = xs + tf;
			yp[2] = ys + tf;
			xp[3] = xs;
			yp[3] = ys + tf;
			e = new GrEfectos(g, color, s.ef, s.cf, c0, invf); // relleno
			g.fillPolygon(xp, yp, xp.length);
			e.Ori(g, ori);
			e = null;
			g.setColor(color.color(c1, 0));
			g.drawPolygon(xp, yp, xp.length);
			xp = null;
			yp = null;
			Font fn = new Font("Arial", Font.PLAIN, tf);
			g.setColor(color.color(c1, 0)); // pinta etiqueta de serie
			TextLayout tl = new TextLayout(s.et, fn, g.getFontRenderContext());
			tl.draw(g, xs + tf + 2, ys + tl.getAscent());
			tl = null;
			fn = null;
			ys += (tf + 2); // suma altura etiqueta y espaciador
		}
		yt = -1;
		xt = -1;
		for (int i = 0; i <= s.nd; i++) {// pinta datos serie a serie
			// With several series, every point uses the series colour and effect; with a single
			// series, each point keeps its own.
			if (ns > 0) {
				PintaBarra(s, i, ab, x, y, m, h, s.Val(i), s.cf, s.ef);
			} else
				PintaBarra(s, i, ab, x, y, m, h, s.Val(i), s.Cfd(i), s.Efe(i));
			x += as; // sumamos intervalo entre datos
		}
	}

	/**
	 * hr scales the value to the axis height. E.g. hm=200, v=30, m=120 gives 50 px; v=m reaches
	 * the top tick.
	 */
	private void PintaBarra(GrSerie s, int d, int ab, int x, int y, double m,
			int hm, double v, int cf, int ef) {
		String st;
		int[] xp, yp;
		int xn, yn;
		Font fn;
		int hr = (int) (hm * v / m);
		TextLayout tl;
		if (barras) {
			xp = new int[4];
			yp = new int[4];
			if (Dim == 0) { // barras 2D
				xp[0] = x;
				yp[0] = y;
				xp[1] = x + ab;
				yp[1] = y;
				xp[2] = x + ab;
				yp[2] = y - hr;
				xp[3] = x;
				yp[3] = y - hr;
				e = new GrEfectos(g, color, ef, cf, c0, invf); // relleno
				g.fillPolygon(xp, yp, xp.length);
				e.Ori(g, ori);
				e = null;
				if (Bd)
					g.setStroke(BS[3]);
				g.setColor(color.color(c1, 0));
				g.drawPolygon(xp, yp, xp.length); // barra de efecto plano
				if (Bd)
					g.setStroke(BS[0]);
				// Records the bar outline so Poly can return it later; in 3D only the front face
				// is recorded.
				s.MarcaBar(d, xp, yp, xp.length);
			} else { // 3D
				xp[0] = x;
				yp[0] = y;
				xp[1] = x + ab - 6;
				yp[1] = y;
				xp[2] = x + ab - 6;
				yp[2] = y - hr;
				xp[3] = x;
				yp[3] = y - hr;
				e = new GrEfectos(g, color, ef, cf, c0, invf);
				g.fillPolygon(xp, yp, xp.length);
				e.Ori(g, ori);
				e = null;
				if (Bd)
					g.setStroke(BS[3]);
				g.setColor(color.color(c1, 0));
				g.drawPolygon(xp, yp, xp.length); // barra de efecto plano
				s.MarcaBar(d, xp, yp, xp.length);
				if (Bd)
					g.setStroke(BS[0]);
				// Top face: the front top edge shifted 6 px up and to the right.
				xp[0] = x;
				yp[0] = y - hr;
				xp[1] = x + ab - 6;
				yp[1] = y - hr;
				xp[2] = x + ab;
				yp[2] = y - hr - 6;
				xp[3] = x + 6;
				yp[3] = y - hr - 6;
				e = new GrEfectos(g, color, -1, cf, c0, false);
				g.fillPolygon(xp, yp, xp.length);
				e.Ori(g, ori);
				e = null;
				g.setColor(color.color(c1, 0));
				g.drawPolygon(xp, yp, xp.length); // inseta
				// Right side face, joining the front right edge to its shifted copy.
				xp[0] = x + ab - 6;
				yp[0] = y - hr;
				xp[1] = x + ab - 6;
				yp[1] = y;
				xp[2] = x + ab;
				yp[2] = y - 6;
				xp[3] = x + ab;
				yp[3] = y - hr - 6;
				e = new GrEfectos(g, color, -1, cf, c0, false);
				g.fillPolygon(xp, yp, xp.length);
				e.Ori(g, ori);
				e = null;
				g.setColor(color.color(c1, 0));
				g.drawPolygon(xp, yp, xp.length); // inseta
			}
			if (barras && Bv) {
				// Values with a fractional part are printed as is, others without decimals; the
				// text is centred just above the bar top.
				long vl = (long) v;
				double r = v - vl;
				if (r > 0)
					st = String.valueOf(v);
				else
					st = String.valueOf(vl);
				fn = new Font("Arial", Font.PLAIN, tf - 1);
				g.setColor(color.color(c1, 0));
				tl = new TextLayout(st, fn, g.getFontRenderContext());
				tl.draw(
						g,
						x + ab / 2 - tl.getAdvance() / 2,
						y - hr + tl.getAscent() - tf
								- (Dim != 0 ? 6 : 1));
				tl = null;
				fn = null;
			}
			xp = null;
			yp = null;
		} else {// linea q va a la altura del valor y parte de x hasta x+as
			// In trend mode, a segment is drawn from the previous point to this one; the first
			// point of a series only stores its position.
			xn = x;
			yn = y - hr;
			if (xt != -1 && yt != -1) {
				g.setColor(color.color(cf, 0));
				if (Bd)
					g.setStroke(BS[3]);
				g.drawLine(xt, yt, xn, yn);
				if (Bd)
					g.setStroke(BS[0]);
			}
			xt = xn;
			yt = yn;
		}
	}

	public Image Construye(int xg, int yg, int wg, int hg, int tfg, boolean bs,
			boolean bv, boolean bd, int dim, int gcf, int gcl, int gcs,
			int gct, int gcb, int gce) {
		c0 = gcf; // color fondo
		c1 = gcl; // color dibujo
		c2 = gcs; // color contorno dibujo
		c3 = gct; // color texto
		c4 = gcb; // colore fondo bolsas
		c5 = gce; // color rótulos de etiquetas

		Bs = bs; // ver series
		Bv = bv; // ver valor
		Bd = bd; // ver borde

		Dim = dim; // situar en 3D
		tf = tfg;
		PintaGrafica(xg, yg, wg, hg);
		return im;
	}
}
