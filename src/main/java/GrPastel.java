import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

// Clase GrPastel
// Genera una imagen con la grafica y a partir de ellla se 
// puede pintar en pantalla en la impresora
// El manejo de argumentos queda sobredimensionado:
// se reciben parametros que esta grafica no utiliza
class GrPastel
	 {

// Definiciones

   // Serie y dato
   private int ns;               // Número de serie

   private Vector ser;           // Vector de series

   private int Dim;              // Tipo de pastel
   
   // Definición de la grafica
   private BufferedImage im;     // La imagen de esta grafica		
   private Graphics2D g;         // El grafico manejado escribe en esta imagen

   // Datos del texto de esta grafica
   private int tf;               // Tamaño de fuente
   private int xs;               // Posicion de referencia
   private int ys;               //        para datos seleccion
   private boolean Bd;           // Grafica con datos
   private boolean Bs;           // Grafica con seleccion 
   private boolean Bv;           // Grafica con valor
   private int  c0;              // Color de todos los fondos
   private int  c1;              // Color de los bordes de cajas
   private int  c2;              // Color para los textos
   private int  c3;              // Color para las lineas
   private int  c4;              // Color para las lineas de la base
   private int  c5;              // Color para pintar los dalle
   
   // Miscelaneos
   private GrColor color;        // Objecto que genera los colores
   private BasicStroke[] BS;     // Vector de objetos de tipo borde
   private Paint ori;            // Pincel original del graphics2d
   private GrEfectos e;          // Maneja los efectos en el marco de trabajo

   private boolean invf;         // inversion en degradado

// Construccion

   GrPastel(
      int gw,
      int gh,
      GrColor col,
      BasicStroke[] bs)
      {
      color=col;
      BS=bs;
      ns=-1;
      ser=new Vector();
      im=new BufferedImage(gw,gh,BufferedImage.TYPE_INT_ARGB);
      g=im.createGraphics();
      // Paint saved so it can be restored after each GrEfectos fill; otherwise later colours and
      // outlines would keep the effect paint.
      ori=g.getPaint();
      invf=true;
      }

// Rutinas para definir

   // Define series y datos
   public void Serie(String et,int cf,int ef)
      {ns++;ser.add(new GrSerie(et,cf,ef));}
   /**
    * nm is stored per value; Arco and NumMar expose it, and a value with nm 0 has no arc to
    * hit-test.
    */
   public void Dato(String et,double v,int cf,int ef,int nm)
      {
      if(ns==-1) Serie(et,cf,ef);
      GrSerie s=(GrSerie)ser.get(ns);s.Dato(et,v,cf,ef,nm);}

   // Manejo de g
   public Graphics2D Graphic(){return g;}

   // Manejo numero de serie
   public int NumSer(){return ns;}
   public int NumDat(int ns)
		 {
		 GrSerie s=(GrSerie)ser.get(ns);
		 return s.nd;
		 }

   // Manejo de las marcas
   public Arc2D Arco(int ns,int nd)
      {
      GrSerie s=(GrSerie)ser.get(ns);
		return s.Arco(nd);
      }
   public int NumMar(int ns,int nd)
      {
      GrSerie s=(GrSerie)ser.get(ns);
		return s.Marca(nd);
      }
   
// Rutinas del objeto
   
   private void PintaGrafica(int x, int y, int w, int h)
      {
      x+=2;
      y+=2;
      w-=4;
      h-=4;
      final Font fn=new Font("Arial", Font.PLAIN,tf);
      TextLayout tl;
      int lt;
      GrSerie s;
      int[] xp=new int[4];
      int[] yp=new int[4];
      String st;
      int ws,hs,xs,ys;
      ws=hs=xs=ys=0;
      int we,wv;
      we=wv=0;
      // Legend sizing: rows of tf+4 px, starting a new column (ccl) when the next row would pass
      // h.
      if(Bs)
         {
         int zz=0;
         int ccl=1;
         hs=10+tf;
         s=(GrSerie)ser.get(0);
         we=0;
         for(int i=0;i<=s.nd;i++)
            {
            tl=new TextLayout(s.Eti(i),fn,g.getFontRenderContext());
            lt=(int)tl.getAdvance();
            // Example with tf=10, h=60: hs goes 20→34→48, then 48+14=62>60, so the third row opens
            // column 2 and zz keeps 48.
            if(hs+tf+4>h){zz=hs;ccl++;hs=10+tf;}
            if(we<lt)we=lt;
            hs+=tf+4;
            }
         // With several columns the box height is that of the first, full column.
         if(zz>0)hs=zz;
         wv=0;
         if(Bv) for(int i=0;i<=s.nd;i++)
            {
            st=String.valueOf(s.Val(i));
            tl=new TextLayout(st,fn,g.getFontRenderContext());
            lt=(int)tl.getAdvance();
            if(wv<lt)wv=lt;
            }
         // we adds the swatch (tf), a 4 px gap and 8 px padding; wv adds 16 px padding.
         we+=tf+4+8;
         wv+=16;
         ws=we+(Bv ? wv:0);
         ws*=ccl;
         ys=h-hs;
         ys/=2;
         ys+=y;
         }
      int xr;
      int rr=h;
      // If a pie of diameter h does not fit beside the legend, it shrinks to the remaining width.
      // Otherwise the spare width is split in thirds: left margin, gap and right margin.
      if((w-(ws+6))<rr)
         {
         rr=(w-ws)-4;
         xr=2;
         xs=(rr+2)+2;
         }
      else
         {
         xr=(w-rr-ws)/3;
         xs=xr*2+rr;
         }
      xr+=x;
      xs+=x;
      int yr=y+(h-rr)/2;
            
      // Dos etapas para el pintado   
      // Recuadro de la leyenda
      if(Bs)
         {
         g.setColor(color.color(7,1));
         g.fillRect(xs,ys,ws,tf+2+2);
         g.setColor(color.color(c1,0));
         g.drawRect(xs,ys,ws,hs);
         g.drawRect(xs,ys,ws,tf+2+2);
         g.setColor(color.color(0,0));
         st=new String("Dato");
         tl=new TextLayout(st,fn,g.getFontRenderContext());
         lt=(int)tl.getAdvance();
         tl.draw(g,xs+(we-lt)/2,ys+3+tl.getAscent());
         if(Bv)
            {
            g.setColor(color.color(c1,0));
            g.drawRect(xs,ys,we,hs);
            g.setColor(color.color(0,0));
            st=new String("Valor");
            tl=new TextLayout(st,fn,g.getFontRenderContext());
            lt=(int)tl.getAdvance();
            tl.draw(g,xs+we+(wv-lt)/2,ys+3+tl.getAscent());
            }
         xs+=2+2;
         ys+=tf+8;
         }
      
      // Datos y pintado del grafico
      s=(GrSerie)ser.get(0);
      
      st=new String("00.00");
      tl=new TextLayout(st,fn,g.getFontRenderContext());
      lt=(int)tl.getAdvance();
      // Leaves room for a percentage label ("00.00" wide) on each side. yr moves by the same
      // amount so the smaller pie stays centred.
      rr-=(lt+3)*2;
      xr+=lt+3;
      yr+=lt+3;
      int ar;
      // Dim 0 is a flat pie; otherwise the side is 40 px tall for diameters over 100 and 20 px for
      // smaller ones.
      if(Dim==0)ar=0;
      else if(rr>100)ar=40;
      else ar=20;
      int xi,yi,wi,hi;
      xi=xr;
      yi=yr+10;
      wi=rr;
      // Height is reduced by the side depth and 20 px so ellipse plus side fit in rr.
      hi=rr-ar-20;
      int af,am;
      double r;
      double por;
      double sin,cos;
      double xd,yd;
      int a=wi/2;
      int b=hi/2;
      double a2=a*a;
      double b2=b*b;
      double b2ea2=b2/a2;
      double a2b2=a2*b2;
      long l,sm;
      sm=0;
      Rectangle2D recm=new Rectangle2D.Double();
      recm.setRect(xi,yi,wi,hi);
      float xt,yt;
      double s2,s12;
      double mx=0;
      // A total of 0 makes every por NaN. Each slice then gets 0 degrees except the last, which
      // takes all 360.
      for(int i=0;i<=s.nd;i++)
         {
         mx+=s.Val(i);
         }
      float ze,he;
      // Origen de la leyenda; xs y ys avanzan por cada dato
      xr=xs;
      yr=ys;
      int aai;
      int aaf;
      int ai=0;
      for(int i=0;i<=s.nd;i++)
         {
         por=100*s.Val(i)/mx;
         // The last slice takes whatever is left of 360 so truncation never leaves a gap. Example:
         // three equal values give 119, 119 and 122.
         if(i==s.nd)af=360-ai;
         else af=(int)(por*3.6);
         am=ai+af/2;
         r=am*Math.PI/180;
         sin=Math.sin(r);
         // Percentages are kept in hundredths. The last one absorbs the shortfall so the labels
         // sum to 100.00. Example: 3333+3333+3333 = 9999, so the last becomes 3334 and prints
         // 33.34.
         l=(long)(por*100);
         sm+=l;
         if(i==s.nd&&sm<10000)l+=10000-sm;
         por=(double)l/100;
                     
         // Seleccion del marco a pintar
         e=new GrEfectos(g,color,s.Efe(i),s.Cfd(i),c0,invf);
         g.fillArc(xi,yi,wi,hi,ai,af);
         e.Ori(g,ori);e=null;
         g.setColor(color.color(s.Cfd(i),0));
         g.setStroke(BS[3]);
         g.drawArc(xi,yi,wi,hi,ai,af);
         g.setStroke(BS[0]);
         
         // Marca asociada al arco
         s.MarcaArc(i,recm,ai,af);
         
         // Pintado del alto del pastel
         if(Dim>0&&(ai+af)>180)
            {
            aai=ai;
            aaf=af;
            if(aai<180)aai=180;
            if((aai+aaf)>360)aaf=360-aai;
            // The side is drawn as 1 px lines alternating the slice colour with a contrasting
            // shade. Indices 0–7 and 8–15 swap; others are shifted by 20.
            for(int j=1;j<ar;j+=2) g.drawArc(xi,yi+j,wi,hi,aai,aaf);
            if(s.Cfd(i)<16)
               g.setColor(color.color((s.Cfd(i)>7 ? s.Cfd(i)-8:s.Cfd(i)+8),1));
            else
               g.setColor(color.color(s.Cfd(i)+20,1));
            for(int j=2;j<ar;j+=2) g.drawArc(xi,yi+j,wi,hi,aai,aaf);
				g.setColor(color.color(s.Cfd(i),0));
            }
         
         // Seleccion, malla, textos y valores
         if(Bs)
            {
            // When the next legend row would pass the box bottom, it moves right one column and
            // back to the top (yr holds the legend origin).
            if(ys+tf+4>hs+yr)
               {xs+=we+(Bv ? wv:0);ys=yr;}
            xp[0]=xs;           yp[0]=ys;
            xp[1]=xs+tf;        yp[1]=ys;
            xp[2]=xs+tf;        yp[2]=ys+tf;
            xp[3]=xs;           yp[3]=ys+tf;
            e=new GrEfectos(g,color,s.Efe(i),s.Cfd(i),c0,invf);
            g.fillPolygon(xp,yp,4);
            e.Ori(g,ori);e=null;
            g.setColor(color.color(c1,0));
            g.drawPolygon(xp,yp,4);
            tl=new TextLayout(s.Eti(i),fn,g.getFontRenderContext());
            tl.draw(g,xs+tf+4,ys+tl.getAscent());
            tl=null;
            if(Bv)
               {
               st=String.valueOf(s.Val(i));
               tl=new TextLayout(st,fn,g.getFontRenderContext());
               tl.draw(g,xs+we+3,ys+tl.getAscent());
               tl=null;
               }
            ys+=tf+4;
            }

         // La marca es el valor porcentual
         // Es puesta donde indica el angulo
         if(a==b)
            {
            cos=Math.cos(r);
            xt=(float)(a*cos);
            yt=(float)(a*sin);
            }
         else
            {
            s2=(sin)*(sin);
            s12=1-s2;
            xd=a2b2*s12/(a2*s2+b2*s12);
            yd=b2ea2*(a2-xd);
            xt=(float)Math.sqrt(xd);
            yt=(float)Math.sqrt(yd);
            if(am>180)yt+=ar;
            if(am>90&&am<=270)xt*=-1;
            if(am>180&&am<=360)yt*=-1;
            }
         
         st=String.valueOf(por);
         tl=new TextLayout(st,fn,g.getFontRenderContext());
         ze=tl.getAdvance();
         he=tl.getAscent();
         // Each octant nudges the label 5 px away from the pie and aligns it by its width or
         // ascent so it does not overlap the slice.
         switch(PosAng(am))
            {
            case 1:     // 0-44
               xt=xi+wi/2+xt+5.0f;
               yt=yi+hi/2-yt;
               break;
            case 2:     // 45-89
               xt=xi+wi/2+xt-ze/2+5.0f;
               yt=yi+hi/2-yt-5.0f;
               break;
            case 3:     // 90-134
               xt=xi+wi/2+xt-ze/2-5.0f;
               yt=yi+hi/2-yt-5.0f;
               break;
            case 4:     // 135-179
               xt=xi+wi/2+xt-ze-5.0f;
               yt=yi+hi/2-yt;
               break;
            case 5:     // 180-224
               xt=xi+wi/2+xt-ze-5.0f;
               yt=yi+hi/2-yt+5.0f;
               break;
            case 6:     // 225-269
               xt=xi+wi/2+xt-ze/2-5.0f;
               yt=yi+hi/2-yt+5.0f+he;
               break;
            case 7:     // 270-314
               xt=xi+wi/2+xt-ze/2+5.0f;
               yt=yi+hi/2-yt+5.0f+he;
               break;
            case 8:     // 315-359
               xt=xi+wi/2+xt+5.0f;
               yt=yi+hi/2-yt+5.0f;
               break;
            default:
               xt=0;
               yt=0;
            }
         tl.draw(g,xt,yt);
         tl=null;
         
         ai+=af;
         }
      }

   /**
    * Buckets a midpoint angle into 45° octants. Anything at or above 315, or negative, falls into
    * 8.
    */
   private int PosAng(int a)
      {
      if(a>=   0&&a< 45)return 1;   // 0-44
      if(a>= 45&&a< 90)return 2;    // 45-89
      if(a>= 90&&a<135)return 3;    // 90-134
      if(a>=135&&a<180)return 4;    // 135-179
      if(a>=180&&a<225)return 5;    // 180-224
      if(a>=225&&a<270)return 6;    // 225-269
      if(a>=270&&a<315)return 7;    // 270-314
      return 8;                       // 315-359
      }
                    
   public Image Construye(int xg, int yg, int wg, int hg, int tfg,
         boolean bs,boolean bv,boolean bd,int dim,
         int gcf,int gcl,int gcs,int gct,int gcb,int gce)
      {
		Bs=bs;
      Bv=bv;
      Bd=bd;
      Dim=dim;
		tf=tfg;
      c0=gcf;
      c1=gcl;
      c2=gcs;
      c3=gct;
      c4=gcb;
      c5=gce;
      PintaGrafica(xg,yg,wg,hg);
      return im;
      }
   }
