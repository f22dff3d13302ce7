/*
 * Builds one statistical chart image (pie, bars, trends or histogram) by handing the work to one
 * chart object picked by the type code given to the constructor. Callers first set options through
 * the B setters, then add series and values with Serie and Dato. The first of those two calls runs
 * Crea, which fixes default colours and creates the chart object and its Graphics2D. Construye
 * paints the background, an optional double-line frame and a centred title block, then passes the
 * remaining rectangle to the chart's own Construye, while the query methods forward to that same
 * object by type.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;

// -------------------------------------------------------------------
//      Graficas Estadisticas (pastel, barras, tendencias, histograma)
// -------------------------------------------------------------------

class GrEstad
{
	/**
	 * Only the object matching tipo is created; types 2 and 3 share gb.
	 */
	GrBarrTend gb;
	GrHisto gh;
	GrPastel gp;

	/**
	 * tipo is 1 to 4 as set in Inicio; dim 2 makes Construye draw framed borders around the chart
	 * and around the title block.
	 */
	private int ww,hh,tipo,dim;
	/**
	 * ini records whether Crea has run; bs, bv, bd and bt are passed unchanged to the chart's
	 * Construye.
	 */
	private boolean ini,bs,bv,bd,bt;
	private String tit,sub,ety,etx;	// etiquetas
	private int c0,c1,c2,c3,c4,c5; // c0 fondo, c3 titulo, c4 subtitulo
	/**
	 * When true, colours were set explicitly, so Crea keeps them instead of applying the BColor
	 * defaults.
	 */
	private boolean cldf;

	private GrLinea linea;
	private GrColor color;

	private Graphics2D g;

	/**
	 * Last option passed to Compara; starts at 0.
	 */
	private int Opc;

// ---------------------------------------------------------
	private void Inicio(int tp,int w,int h,String t,String s,GrColor col,GrLinea lin) 
	{
		linea=lin;	// Trazador de Lineas
		color=col;	// Trazador de Color
		// Cleared so that the next Serie or Dato call creates the chart object.
		ini=false;
		ww=w;hh=h;
		// Background index used by Crea to derive default colours when no colour setter was
		// called.
		c0=15;
		cldf=false; // Valores de Color por Defecto

		if (t==null) tit=new String("");	else tit=t;
		if (s==null) sub=new String("");	else sub=s;

		// Types 1 to 3 set bs, bv, bd and dim; type 4 sets bt and leaves bs and bv as they were.
		switch (tp) {
			case 1:	// Pastel
				tipo=1;bs=true;bv=false;bd=false;dim=0;
				break;
			case 2:	// Barras
				tipo=2;bs=true;bv=false;bd=false;dim=1;
				break;
			case 3:	// Tendencias
				tipo=3;bs=true;bv=false;bd=true;dim=0;
				break;
			case 4:	// Histograma
				tipo=4;bd=true;bt=false;dim=0;
				break;
		}
	}

// ---------------------------------------------------------
	public GrEstad(int tp,int w,int h,String t,String s,GrColor col,GrLinea lin)
	{
		// With this constructor the axis labels stay null and are passed as such to GrBarrTend.
		ety=null;
		etx=null;
		Inicio(tp,w,h,t,s,col,lin);
	}

// ---------------------------------------------------------
	public GrEstad(int tp,int w,int h,String t,String s,String ey,String ex,GrColor col,GrLinea lin)
	{
		if (ey==null) ety=new String(""); else ety=ey;
		if (ex==null) etx=new String(""); else etx=ex;
		Inicio(tp,w,h,t,s,col,lin);
	}

// ---------------------------------------------------------
	//  Determina si hay que rehacer (true) o no (false)
	public boolean Compara(int wn,int hn,int cn,int opc)
	{
		boolean r=false;

		// A new option re-tunes the colour tracer before the method reports a rebuild; size is
		// only compared here, since ww and hh change through BMedidas.
		if (opc!=Opc) { color.Ajusta(opc); Opc=opc; r=true; }
		if (wn!=ww || hn!=hh)	r=true;

		return r;
	}
	
// ---------------------------------------------------------
	public void BMedidas(int wg,int hg) { ww=wg; hh=hg; }
	public void BSeries(boolean v) 		{ bs=v; }
	public void BValor(boolean v) 		{ bv=v; }
	public void BLinDoble(boolean v)	{ bd=v; }
	public void BTiempo(boolean v)		{ bt=v; }
	public void BDim(int d) 			{ dim=d; }

	public void BColor(int c) // Colores por defecto
	{
		switch (c) {
			// Each case keeps c0 as the given background index and picks the other five indices to
			// go with it.
			case 0: c0=c; c1=15; c2=7; c3=12; c4=14; c5=8; break;
			case 1: c0=c; c1=15; c2=7; c3=12; c4=14; c5=7; break;
			case 2: c0=c; c1=15; c2=7; c3=12; c4=9; c5=8; break;
			case 3: c0=c; c1=15; c2=7; c3=12; c4=9; c5=8; break;
			case 4: c0=c; c1=15; c2=7; c3=12; c4=9; c5=8; break;
			case 5: c0=c; c1=15; c2=7; c3=12; c4=9; c5=8; break;
			case 6: c0=c; c1=15; c2=7; c3=12; c4=9; c5=8; break;
			case 7: c0=c; c1=0; c2=1; c3=12; c4=9; c5=8; break;
			case 8: c0=c; c1=15; c2=7; c3=12; c4=9; c5=8; break;
			case 9: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			case 10: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			case 11: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			case 12: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			case 13: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			case 14: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			case 15: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
			default: c0=c; c1=0; c2=7; c3=12; c4=9; c5=8; break;
		}
		cldf=true; // No hay que calcular por defecto
	}
	
	public void BColores(int cc1,int cc2,int cc3,int cc4,int cc5,int cc6) // Colores
	{
		c0=cc1;c1=cc2;c2=cc3;c3=cc4;c4=cc5;c5=cc6;
		cldf=true; // No hay que calcular por defecto
	}

// ---------------------------------------------------------
	private void Crea()
	{
		ini=true;

		// With no explicit colour call, the defaults come from c0, which is 15 unless changed.
		if (!cldf) BColor(c0); // Valores por Defecto
	
		switch (tipo) {
			case 1: gp=new GrPastel(ww,hh,color,linea.BS); g=gp.Graphic(); break;
			case 2: gb=new GrBarrTend(true,ww,hh,etx,ety,color,linea.BS); g=gb.Graphic(); break;
			case 3: gb=new GrBarrTend(false,ww,hh,etx,ety,color,linea.BS); g=gb.Graphic(); break;
			case 4: gh=new GrHisto(ww,hh,color,linea.BS); g=gh.Graphic(); break;
		}
	}

// ---------------------------------------------------------
	public void Serie(String et,int col,int efe)
	{
		// The chart is created lazily on the first Serie or Dato, so type, size and colour setters
		// must come first; Construye needs g and the chart made here.
		if (!ini) Crea();

		switch (tipo) {
			case 1: gp.Serie(et,col,efe); break;
			case 2: gb.Serie(et,col,efe); break;
			case 3: gb.Serie(et,col,efe); break;
			case 4: gh.Serie(et,col,efe); break;
		}
	}
// ---------------------------------------------------------
	public void Dato(String et,double val,int col,int efe,int nm)
	{
		if (!ini) Crea();

		switch (tipo) {
			case 1: gp.Dato(et,val,col,efe,nm); break;
			case 2: gb.Dato(et,val,col,efe,nm); break;
			case 3: gb.Dato(et,val,col,efe,nm); break;
			case 4: gh.Dato(et,val,col,efe); break;
		}
	}

// ---------------------------------------------------------
	public Image Construye()
	{
		int x,y,w,h,wx,wi,hi,xi,x1,x2,y1,y2,yi,tf;

		x=2; y=2; w=ww-4; h=hh-4;
		
		// Font size follows the inner height: hh 300 gives h 296 and tf 12, hh 150 gives tf 10,
		// anything up to 104 gives tf 8.
		if (h>200) tf=12; else { if (h>100) tf=10; else tf=8; }

		// Fondo
		g.setColor(color.color(c0,1));
		g.fillRect(0,0,ww,hh);

		// Cuadros
		if (dim==2) {
			// Shrinking by one puts the outer lines on the last pixel row and column; the sizes
			// are restored afterwards.
			hh--;ww--;
			// Bottom and right edges use one colour and top and left another, each switching index
			// when the background equals it.
			g.setColor((c0==7) ? color.color(15,0) : color.color(7,0));
			g.drawLine(1,hh,ww,hh);
			g.drawLine(ww,hh,ww,1);
			g.drawLine(2,hh-2,ww-2,hh-2);
			g.drawLine(ww-2,hh-2,ww-2,2);
			g.setColor((c0==0) ? color.color(8,0) : color.color(0,0));
			g.drawLine(0,hh,0,0);
			g.drawLine(0,0,ww,0);
			g.drawLine(2,hh-2,2,2);
			g.drawLine(2,2,ww-2,2);
			hh++;ww++;	// Las medidas no cambian
			// Inside the frame, the chart area is inset by 5 more on each side.
			x+=5; y+=5; w-=10; h-=10;
		}

		// + Titulo grande
		if (tit.length()>0||sub.length()>0) {
			yi=y;wi=0;hi=0;	
			if (dim==2) yi+=5;

			if (tit.length()>0) {
				// The title is tf+6 points, centred on the full width by its advance, with its
				// baseline at yi plus its ascent.
				Font fn=new Font("Arial",Font.PLAIN,tf+6);
				g.setColor(color.color(c3,0));
				TextLayout tl=new TextLayout(tit,fn,g.getFontRenderContext());
				wx=(int)tl.getAdvance();
				tl.draw(g,(ww-wx)/2,yi+tl.getAscent());
				tl=null;fn=null;
				// Only the width update is conditional; hi and yi always grow by the title height.
				if (wi<wx) wi=wx;hi+=tf+6;yi+=tf+6;
			}
	
			if (sub.length()>0) {
				// A 2-pixel gap separates title and subtitle.
				if (tit.length()>0) { yi+=2;hi+=2; }
				Font fn=new Font("Arial",Font.PLAIN,tf+3);
				g.setColor(color.color(c4,0));
				TextLayout tl=new TextLayout(sub,fn,g.getFontRenderContext());
				wx=(int)tl.getAdvance();
				tl.draw(g,(ww-wx)/2,yi+tl.getAscent());
				tl=null;fn=null;
				if (wi<wx) wi=wx;hi+=tf+3;
			}
			// With tf 12 and both texts, hi is 18+2+15 = 35, so the framed box is 45 high and 10
			// wider than the widest text.
			if (dim==2) {
				wi+=10;hi+=10;
				xi=(ww-wi)/2;x1=xi;x2=x1+wi;y1=y;y2=y1+hi;
				g.setColor((c0==7) ? color.color(15,0) : color.color(7,0));
				g.drawLine(x1+1,y2,x2,y2);
				g.drawLine(x2,y2,x2,y1+1);
				g.setColor((c0==0) ? color.color(8,0) : color.color(0,0));
				g.drawLine(x1,y2,x1,y1);
				g.drawLine(x1,y1,x2,y1);
			}
			// The chart is moved below the title block, which also shrinks its height.
			y+=hi;h-=hi;
		}

		// Grafica Seleccionada
		switch (tipo) {
			case 1: return gp.Construye(x,y,w,h,tf,bs,bv,bd,dim,c0,c1,c2,c3,c4,c5);
			case 2: return gb.Construye(x,y,w,h,tf,bs,bv,bd,dim,c0,c1,c2,c3,c4,c5);
			case 3: return gb.Construye(x,y,w,h,tf,bs,bv,bd,dim,c0,c1,c2,c3,c4,c5);
			// The histogram takes bt in place of bs and bv.
			case 4: return gh.Construye(x,y,w,h,tf,bt,bd,dim,c0,c1,c2,c3,c4,c5);
		}

		return null;
	}

// ---------------------------------------------------------
	public int NumSer()
	{
		switch (tipo) {
			case 1: return gp.NumSer();
			case 2: return gb.NumSer();
			case 3: return gb.NumSer();
			case 4: return gh.NumSer();
		}
		return 0;
	}

// ---------------------------------------------------------
	public int NumDat(int s)
	{
		switch (tipo) {
			case 1: return gp.NumDat(s);
			case 2: return gb.NumDat(s);
			case 3: return gb.NumDat(s);
			case 4: return gh.NumDat(s);
		}
		return 0;
	}

// ---------------------------------------------------------
// Devuelve el tipo de grafica Estadística
	public int Tipo()
	{
		return tipo;
	}

// ---------------------------------------------------------
// Area Coloreada de un Pastel
	public Arc2D MarcaA(int ns,int nd)
	{
		// Returns null for any chart that is not a pie.
		if (tipo!=1) return null;
		return gp.Arco(ns,nd);
	}
// ---------------------------------------------------------
// Area Coloreada de una Barra o una Tendencia
	public Polygon MarcaP(int ns,int nd)
	{
		if (tipo!=2 && tipo!=3) return null;
		return gb.Poly(ns,nd);
	}

// ---------------------------------------------------------
	public int NumMar(int ns,int nd)
	{
		switch (tipo) {
			case 1: return gp.NumMar(ns,nd);
			// A histogram has no marks and yields 0.
			case 2: case 3: return gb.NumMar(ns,nd);
		}
		return 0;
	}
}
