/*
 * Draws a line chart on a transparent ARGB image: series are opened with Serie and filled with
 * Dato, then Construye stores colours and options and runs PintaGrafica, which sets the shared
 * scale and axis labels and calls PintaSerie for each series. Each series gets an equal-width
 * column and its line runs on into the next column. At least one series must exist before
 * Construye.
 */
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Vector;

class GrHisto{
	/**
	 * Index of the last series, -1 before any; NumSer returns it, so the count is ns+1.
	 */
	private int		ns;		 // Numero de series
	private Vector	ser;	 // vector de series
	private int		Dim;  
	private BufferedImage image;			
	private Graphics2D	graphics;	// Grafico
	private int		fontSize;
	private boolean thickLines;
	private boolean timeAxis;
	private int c0, c1, c2, c3, c4, c5;
	private GrColor color;
	private BasicStroke []BS;

	GrHisto(int gw, int gh, GrColor col, BasicStroke []bs) {
        color = col;
		BS = bs;
		ns = -1;
		ser = new Vector();
        image = new BufferedImage(gw, gh, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
    }

	public void Serie(String et, int cf, int ef) {
		ns++;
		ser.add(new GrSerie(et, cf,  ef));
	} 

	/**
	 * Adds to the latest series, first opening one with this datum's label and colours if none
	 * exists.
	 */
	public void Dato(String et, double v,  int cf, int ef) {
		if (ns==-1) Serie(et, cf,  ef);
		GrSerie s = (GrSerie)ser.get(ns);
		s.Dato(et, v, cf, ef, 0);
	} 

	public Graphics2D Graphic() { return(graphics); }

	public int NumSer() { return(ns); }

	public int NumDat(int ns) {
		GrSerie s = (GrSerie)ser.get(ns);
		return(s.nd);
	} 

	/**
	 * Insets the box by 2 pixels, reserves room on the left for the widest axis label and below
	 * for series labels if any series has one, and finds the overall minimum mi, maximum mv and
	 * mean mc.
	 */
	private void PintaGrafica(int x, int y, int w, int h) {
		x+=2;
		y+=2;
		w-=4;
		h-=4;

		TextLayout tl;
		Font fn = new Font("Arial", Font.PLAIN, fontSize);
		GrSerie s = (GrSerie)ser.get(0);
		double mv = s.Max();		
		double mi = s.Min();		
		double mc = 0; 
		int dt = 0;
		boolean blx=false;
		int i;
		for(i=0;i<=ns;i++) {
			s = (GrSerie)ser.get(i);
			double d = s.Max();
			if (mv<d) mv = d;
			d = s.Min();
			if (mi>d) mi = d;
			if (!blx) {
				if (s.et.length()>0) blx = true; 
			}
			mc += s.Acum();
			dt += s.nd+1;
		}
		// mc is the sum of Acum over all series divided by the total of nd+1.
		mc /= dt;
		String st;
		if (timeAxis) st = new String("00:00");
		else st = String.valueOf(mv);
		tl = new TextLayout(st, fn, graphics.getFontRenderContext());
		int le = (int)(tl.getAdvance()+5);
		fn = null;
		tl = null;
		st = null;
		x += le;
		w -= le;
		int hx = (blx? fontSize+5 : 3);
		int hh = h-hx;
		y += fontSize;
		h -= fontSize;
		hh -= fontSize;

		graphics.setColor(color.color(c1,0));
		graphics.drawLine(x,y,x+w,y);
		graphics.drawLine(x, y+hh, x+w, y+hh);

		double df = mv-mi; 
		if (df==0) df = 1;	// Todos los valores iguales
		// Pixels per unit; when all values are equal df becomes 1 so the scale stays finite.
		double in = hh/df;
		fn = new Font("Arial", Font.PLAIN, fontSize);
		String s1,s2,s3;
		if (timeAxis) {
			// On the time axis a value reads as hours and minutes: 1230 gives v 1200, r 30 and the
			// label 12:30.
			int v = (int)(mi/100.0);
			v = v*100;
			int r = (int)(mi-v);
			s1 = String.valueOf(v/100)+":"+String.valueOf(r);
			v = (int)(mc/100.0);
			v = v*100;
			r = (int)(mc-v);
			s2 = String.valueOf(v/100)+":"+String.valueOf(r);
			v = (int)(mv/100.0);
			v = v*100;
			r = (int)(mv-v);
			s3 = String.valueOf(v/100)+":"+String.valueOf(r);
		} else {
			s1 = String.valueOf(mi);
			s2 = String.valueOf(mc);
			s3 = String.valueOf(mv);
		}	
		float y1=y+hh;
		tl = new TextLayout(s1, fn, graphics.getFontRenderContext());
		tl.draw(graphics, x-2-tl.getAdvance(), y1);
		y1 -= (in*(mc-mi));
		tl = new TextLayout(s2, fn, graphics.getFontRenderContext());
		tl.draw(graphics, x-2-tl.getAdvance(), y1);
		y1 = y;
		tl = new TextLayout(s3, fn, graphics.getFontRenderContext());
		tl.draw(graphics, x-2-tl.getAdvance(), y1);

		fn = null;
		// Integer division: w 300 with three series gives columns 100 pixels wide.
		int ad = w/(ns+1);
		int y11 = y+hh;
		int x1 = x;
		fn = new Font("Arial", Font.PLAIN, fontSize);
		for(i=0;i<ns+1;i++) {
			graphics.setColor(color.color(c1,0));
			graphics.drawLine(x1,y11,x1,y11+3);
			graphics.drawLine(x1+ad,y11,x1+ad,y11+3);
			graphics.setStroke(BS[2]);
			graphics.setColor(color.color(c2,0));
			graphics.drawLine(x1,y,x1,y11-1);
			graphics.drawLine(x1+ad,y,x1+ad,y11-1);
			graphics.setStroke(BS[0]);
			s = (GrSerie)ser.get(i);
			if (s.et.length()>0) {
				graphics.setColor(color.color(c1,0));
				tl = new TextLayout(s.et, fn, graphics.getFontRenderContext());
				final float xe = x1+ad/2-tl.getAdvance()/2.0f;
				tl.draw(graphics, xe, y11+4+tl.getAscent());
				tl = null;
			}
			x1+=ad;
		}
		fn = null;
		df = mv-mi; 
		if (df==0) df = 1;
		in = hh/df;
		ad = w/(ns+1);
		int y12 = y+hh;
		x1 = x;
		for(i=0;i<=ns;i++) {
			PintaSerie(i, ad, x1,y12,mi,in);
			x1+=ad; 
		}
	}

	private void PintaSerie(int n, int ad, int x, int y, double mi, double in) {
		GrSerie s = (GrSerie)ser.get(n);
		// Spreads points over the column: width 100 and nd 3 put them 25 apart.
		double ax = (double)ad/(s.nd+1);
		graphics.setColor(color.color(s.cf,0));
		if (thickLines) graphics.setStroke(BS[3]);
		double x1 = x;
		double y1 = y-(s.Val(0)-mi)*in;
		for(int i=1;i<=s.nd;i++) {
			final double x2 = x1+ax;
			final double y2 = y-(s.Val(i)-mi)*in;
			graphics.drawLine((int)x1,(int)y1,(int)x2,(int)y2);
			x1 = x2;
			y1 = y2;
		}
		// Joins this series' last point to the next series' first value so the line continues
		// across columns.
		if (n!=ns) {
			s = (GrSerie)ser.get(n+1);
			final double x2 = x1+ax;
			final double y2 = y-(s.Val(0)-mi)*in;
			graphics.drawLine((int)x1,(int)y1,(int)x2,(int)y2);
		}
		if (thickLines) graphics.setStroke(BS[0]);
	}

	/**
	 * Each call draws over what earlier calls left on the image.
	 */
	public Image Construye(int xg, int yg, int wg, int hg, int tfg, boolean bt, boolean bd, int dim, int gcf, int gcl, int gcs, int gct, int gcb, int gce) { 
		c0 = gcf; c1 = gcl; c2 = gcs; c3 = gct; c4 = gcb; c5 = gce;
		thickLines = bd;
		timeAxis = bt;
    	Dim = dim;
		fontSize = tfg;
		PintaGrafica(xg,yg,wg,hg);
        return(image);
	}
}
