/*
 * Builds, hit-tests and draws a marker shape with an optional text label. Construye turns tipo,
 * the center px, py and the size ww by hh into a Polygon or, for type 8, a pie Arc2D. The
 * constructors either call Construye or wrap a given shape and store its bounds. MouseEnMarca
 * tests a point against that shape. Pinta draws the shape under an optional transform and then the
 * OPM label, whose box must first be laid out through Rec with layout arguments.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;

class MAR
{
public int num;
public int tipo;//0: cuadro,1: triangulo,2: brujula,3: diana,4: vertical,5: horizontal,6: cruz,7: equis,
				//8: circulo,9: brujula aplanada,10:cruz aplanada,11:rectangulo,12:poligono,13:arco, 14:texto
public int cl;
public int cf;
/**
 * Center for shapes built by Construye; the wrapping constructors store the top-left corner of the
 * bounds here instead.
 */
public int px;
public int py;
/**
 * Construye halves and quarters this with integer division, so 15 gives 7 and 3.
 */
public int ww;
public int hh;
public int ai;//Solo circulara
public int af;//Solo circulo
private Arc2D arc;
private Polygon pol;
private OPM Opcion;
public boolean pet;
private boolean pinta11;
public boolean interna;

//Construcciones-Generacion
private void Construye()
 {
 int x=px;
 int y=py;
 int w=ww;
 int h=hh;
 int w2=w/2;
 int h2=h/2;
 int w4=w/4;
 int h4=h/4;
 pinta11=false;
 switch(tipo)
	{
	// Types 0 and 11 share one box; x=100, y=50, w=20, h=10 gives corners (90,45), (90,55),
	// (110,55), (110,45).
	case 0:
	case 11://Cuadrados-Rectangulos
	 int[]xp1=new int[4];
	 int[]yp1=new int[4];
	 x-=w2;
	 y-=h2;
	 xp1[0]=x;   yp1[0]=y;
	 xp1[1]=x;   yp1[1]=y+h;
	 xp1[2]=x+w; yp1[2]=y+h;
	 xp1[3]=x+w; yp1[3]=y;
	 pol=new Polygon(xp1,yp1,4);
	 break;
	case 1://Triangulo
	 int[]xp=new int[3];
	 int[]yp=new int[3];
	 y-=h2;
	 xp[0]=x;    yp[0]=y;
	 xp[1]=x+w2; yp[1]=y+h;
	 xp[2]=x-w2; yp[2]=y+h;
	 pol=new Polygon(xp,yp,3);
	 break;
	// Right-pointing arrow: the tip is at (x+w2, y), the head runs from y-h2 to y+h2 at x, and the
	// shaft sits h4 above and below y back to x-w2.
	case 2://Brujula-Cursor-asterisco-llena y cruz llena
	 int[]xp2=new int[8];
	 int[]yp2=new int[8];
	 xp2[0]=xp2[7]=x+w2;
	 xp2[3]=xp2[4]=x-w2;
	 xp2[6]=xp2[5]=x;
	 xp2[2]=xp2[1]=x;
	 yp2[7]=yp2[0]=y;
	 yp2[2]=yp2[3]=y-h4;
	 yp2[4]=yp2[5]=y+h4;
	 yp2[1]=y-h2;
	 yp2[6]=y+h2;
	 pol=new Polygon(xp2,yp2,8);
	 break;
	// Up-pointing arrow with the tip at (x, y-h2) and a shaft w4 either side of x; type 4 is its
	// vertical mirror.
	case 3://Diana
	 int[]xp3=new int[8];
	 int[]yp3=new int[8];
	 xp3[0]=x;    yp3[0]=y-h2;
	 xp3[1]=x+w2; yp3[1]=y;
	 xp3[2]=x+w4; yp3[2]=y;
	 xp3[3]=x+w4; yp3[3]=y+h2;
	 xp3[4]=x-w4; yp3[4]=y+h2;
	 xp3[5]=x-w4; yp3[5]=y;
	 xp3[6]=x-w2; yp3[6]=y;
	 xp3[7]=x;    yp3[7]=y-h2;
	 pol=new Polygon(xp3,yp3,8);
	 break;
	case 4://Vertical
	 int[]xp4=new int[8];
	 int[]yp4=new int[8];
	 xp4[0]=x;    yp4[0]=y+h2;
	 xp4[1]=x+w2; yp4[1]=y;
	 xp4[2]=x+w4; yp4[2]=y;
	 xp4[3]=x+w4; yp4[3]=y-h2;
	 xp4[4]=x-w4; yp4[4]=y-h2;
	 xp4[5]=x-w4; yp4[5]=y;
	 xp4[6]=x-w2; yp4[6]=y;
	 xp4[7]=x;    yp4[7]=y+h2;
	 pol=new Polygon(xp4,yp4,8);
	 break;
	case 5://Horizontal
	 int[]xp5=new int[8];
	 int[]yp5=new int[8];
	 xp5[0]=x-w2;    yp5[0]=y;
	 xp5[1]=x;       yp5[1]=y-h2;
	 xp5[2]=xp5[1];  yp5[2]=y-h4;
	 xp5[3]=x+w2;    yp5[3]=yp5[2];
	 xp5[4]=x+w2;    yp5[4]=y+h4;
	 xp5[5]=xp5[1];  yp5[5]=yp5[4];
	 xp5[6]=xp5[1];  yp5[6]=y+h2;
	 xp5[7]=xp5[0];  yp5[7]=yp5[0];
	 pol=new Polygon(xp5,yp5,8);
	 break;
	case 6://Cruz
	 int[]xp6=new int[4];
	 int[]yp6=new int[4];
	 xp6[0]=x-w2;  xp6[3]=x;
	 xp6[1]=x;     xp6[2]=x+w2;
	 yp6[2]=yp6[0]=y;
	 yp6[1]=y-h2;  yp6[3]=y+h2;
	 pol=new Polygon(xp6,yp6,4);
	 break;
	// Same box as type 0; Pinta reads its corners 0 and 2 to draw lines instead of filling it.
	case 7://Equis
	 int[]xp7=new int[4];
	 int[]yp7=new int[4];
	 x-=w2;
	 y-=h2;
	 xp7[0]=x;   yp7[0]=y;
	 xp7[1]=x;   yp7[1]=y+h;
	 xp7[2]=x+w; yp7[2]=y+h;
	 xp7[3]=x+w; yp7[3]=y;
	 pol=new Polygon(xp7,yp7,4);
	 break;
	case 8://Circulo
	 arc=new Arc2D.Double();
	 arc.setArc(x-w2,y-h2,w,h,ai,af,Arc2D.PIE);
	 break;
	case 9://Brujula aplanada
	 // Plus-sign outline whose arms reach the box edges; w=30 gives in1=9, so the vertical arm
	 // spans x-4 to x+4 and the horizontal arm spans y-4 to y+4.
	 int in1=(int)(w*0.33);
	 int[]xp9=new int[13];
	 int[]yp9=new int[13];
	 int x1=x-in1/2;
	 int y1=y+in1/2;
	 xp9[12]=xp9[11]=xp9[0]=x-w2;
	 xp9[9]=xp9[10]=xp9[1]=xp9[2]=x1;
	 xp9[3]=xp9[8]=xp9[7]=xp9[4]=x+in1/2;
	 xp9[5]=xp9[6]=x+w2;
	 
	 yp9[12]=yp9[5]=yp9[4]=yp9[1]=yp9[0]=y-in1/2;
	 yp9[2]=yp9[3]=y-h2;
	 yp9[6]=yp9[7]=yp9[10]=yp9[11]=y1;
	 yp9[9]=yp9[8]=y+h2;
	 pol=new Polygon(xp9,yp9,13);
	 break;
	case 10://Cruz aplanada
	 // Four-pointed star: the tips are at the edge midpoints, and the inner corners are in/2 from
	 // the center on both axes, with in taken from w alone.
	 int in=(int)(w*0.33);
	 int[]xp10=new int[9];
	 int[]yp10=new int[9];
	 xp10[8]=xp10[6]=xp10[0]=x-in/2;
	 xp10[5]=xp10[1]=x;
	 xp10[2]=xp10[4]=x+in/2;
	 xp10[3]=x+w2;
	 xp10[7]=x-w2;
	 yp10[3]=yp10[7]=y;
	 yp10[2]=yp10[8]=yp10[0]=y-in/2;
	 yp10[6]=yp10[4]=y+in/2;
	 yp10[1]=y-h2;
	 yp10[5]=y+h2;
	 pol=new Polygon(xp10,yp10,9);
	 break;
	}
 }

//Constructores
MAR(int nm,int tp,int ccl,int ccf,int cx,int cy,int w,int h,int aai,int aaf)//Crea
 {
 num=nm;
 tipo=tp;
 cl=ccl;
 cf=ccf;
 px=cx;
 py=cy;
 ww=w;
 hh=h;
 ai=aai;
 af=aaf;
 interna=true;
 Construye();
 }
 
/**
 * Square variant with a full 360-degree sweep, so type 8 gives a whole circle.
 */
MAR(int nm,int tp,int ccl,int ccf,int cx,int cy,int w)//Crea
 {
 num=nm;
 tipo=tp;
 cl=ccl;
 cf=ccf;
 px=cx;
 py=cy;
 ww=w;
 hh=w;
 ai=0;
 af=360;
 interna=true;
 Construye();
 }

MAR(int nm,Polygon p)
 {
 interna=false;
 num=nm;
 tipo=12;//Poligono
 pol=p;
 Rectangle r=p.getBounds();
 px=r.x;
 py=r.y
 ;ww=r.width;
 hh=r.height;
 }

MAR(int nm,Arc2D a)
 {
 interna=false;
 num=nm;
 tipo=13;//Arco
 arc=a;
 Rectangle r=a.getBounds();
 px=r.x;
 py=r.y
 ;ww=r.width;
 hh=r.height;
 }

/**
 * Uses 4 points when tp is 12 and 3 otherwise; Polygon throws IndexOutOfBoundsException if an
 * array is shorter than that.
 */
MAR(int nm,int tp,int[]xp,int[]yp)
 {
 interna=false;
 num=nm;
 tipo=tp;
 pol=new Polygon(xp,yp,tp==12?4:3);
 Rectangle r=pol.getBounds();
 px=r.x;
 py=r.y;
 ww=r.width;
 hh=r.height;
 }

/**
 * Here x, y is the top-left corner, not a center.
 */
MAR(int nm,double x,double y,double w,double h,double ai,double af)
 {
 interna=false;
 num=nm;
 tipo=13;
 arc=new Arc2D.Double();
 arc.setArc(x,y,w,h,ai,af,Arc2D.PIE);
 Rectangle r=arc.getBounds();
 px=r.x;
 py=r.y;
 ww=r.width;
 hh=r.height;
 }


MAR(int nm,int x,int y,int w,int h)
 {
 int[]xp=new int[4];
 int[]yp=new int[4];
 xp[0]=x;   yp[0]=y;
 xp[1]=x+w; yp[1]=y;
 xp[2]=x+w; yp[2]=y+h;
 xp[3]=x;   yp[3]=y+h;
 interna=false;
 num=nm;
 tipo=12;//Poligono
 pol=new Polygon(xp,yp,4);
 Rectangle r=pol.getBounds();
 px=r.x;
 py=r.y
 ;ww=r.width;
 hh=r.height;
 }


//Otros metodos
public void PinInv(boolean p11)
 {
 pinta11=p11;
 }

/**
 * Replaces any earlier label; its box stays all zeros until Rec with layout arguments runs.
 */
public void OpcMar(String et,int mar,int tpd,int cq,int cla,int clq)
 {
 Opcion=new OPM(et,mar,tpd,cq,cla,clq);
 }

public Rectangle Rec()
 {
 if(Opcion==null)return null;
 return Opcion.DimEtiqueta();
 }

public Rectangle Rec(int xd,int yd,int wd,int hd,Font fnt,FontRenderContext frc,int mx,int my)
 {
 if(Opcion==null)return null;
 return Opcion.DimEtiqueta(xd,yd,wd,hd,fnt,frc,mx,my);
 }

/**
 * Rebuilds after the fields change; types 12 and 13 keep their shape, but pinta11 is still
 * cleared.
 */
public void Restablece()
 {
 Construye();
 }

/**
 * The point must be in the shape's own coordinates, since Pinta's transform is not applied here;
 * the result is false when no polygon was built.
 */
public boolean MouseEnMarca(int x,int y)
 {
 boolean reg;
 switch(tipo)
	{
	case 8:case 13://circulo-Arco
	 reg=arc.contains(x,y);
	 break;
	default:
	 if(pol==null)reg=false;
	 else reg=pol.contains(x,y);
	 break;
	}
 return reg;
 }

/**
 * The saved transform is restored before the label is drawn, so the label uses the untransformed
 * coordinates given to Rec.
 */
public void Pinta(Graphics2D g,AffineTransform a,GrColor col)
 {
 AffineTransform o=null;
 if(a!=null)
	{
    o=g.getTransform();
    g.transform(a);
	}
 switch(tipo)
    {
    case 12://Poligono
	case 13://Arco
	case 14://Texto, excepto para lineas que pasan solo
	 break;
	// Draws both diagonals plus the two center lines; corners (90,45) and (110,55) put the center
	// lines at x=100 and y=50.
	case 7://Equis
	 g.setColor(col.color(cl,0));
	 int x1=pol.xpoints[0];
	 int y1=pol.ypoints[0];
	 int x2=pol.xpoints[2];
	 int y2=pol.ypoints[2];
	 int w=(x2-x1)/2;
	 int h=(y2-y1)/2;
	 g.drawLine(x1,y1,x2,y2);
	 g.drawLine(x1+w,y1,x1+w,y2);
	 g.drawLine(x1,y2,x2,y1);
	 g.drawLine(x1,y1+h,x2,y1+h);
	 break;
	case 8://Cirulo
	 Rectangle r=arc.getBounds();
	 int ai=(int)arc.getAngleStart();
	 int af=(int)arc.getAngleExtent();
	 g.setColor(col.color(cf,1));
	 g.fillArc(r.x,r.y,r.width,r.height,ai,af);
	 g.setColor(col.color(cl,0));
	 g.drawArc(r.x,r.y,r.width,r.height,ai,af);
	 break;
    // Draws an outline only, and only after PinInv(true) has been called since the last Construye;
    // the stroke goes back to BS[0] afterwards.
    case 11://Rectangulo
	 if(pinta11)
		{
	    GrLinea lin=new GrLinea();
		g.setStroke(lin.BS[2]);
		g.setColor(col.color(cl,0));
	 	g.drawPolygon(pol);
		g.setStroke(lin.BS[0]);
		}
	 break;
	default:
     g.setColor(col.color(cf,1));
	 g.fillPolygon(pol);
     g.setColor(col.color(cl,0));
     g.drawPolygon(pol);	
	}

 if(a!=null)g.setTransform(o);
 if(pet&&Opcion!=null)Opcion.PintaEtiqueta(g);
 }

}
