/*
 * Keeps one labelled series as a vector of GrDato items, indexed from 0 to nd, with nd growing by
 * one on each Dato call. It offers the largest, smallest and summed values, per-item accessors,
 * and stores arc or polygon marks on each item, handing them back only when the item's mark number
 * is not zero.
 */
import java.awt.Polygon;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

class GrSerie
   {
   // Logicas internas
   public String et;
   public int nd;
   
   // Logicas de presentacion
   public int cf;                // Color de la serie
   public int ef;                // Efecto visual de la serie
   // Definicion
   private Vector dat;
   
   public GrSerie(String get,int gcf,int gef)
      {
      et=get;
      cf=gcf;
      ef=gef;
      // -1 means no items yet, which is why every loop runs while i<=nd.
      nd=-1;
      dat=new Vector();
      }

   public void Dato(String get,double gv,int gcf,int gef,int nm)
      {nd++;dat.add(new GrDato(get,gv,gcf,gef,nm));}
   public double Max()
         {
         // Starting at 0 means an empty or all-negative series yields 0.
         double m=0;
         GrDato d;
         for(int i=0;i<=nd;i++)
            {
            d=(GrDato)dat.get(i);
            if(d.v>m)m=d.v;
            }
         return m;
         }
   public double Min()
         {
         // Seeding with Max keeps the result within the data: values 3 and 5 give 5, then 3.
         double m=Max();
         GrDato d;
         for(int i=0;i<=nd;i++)
            {
            d=(GrDato)dat.get(i);
            if(d.v<m)m=d.v;
            }
         return m;
         }
   public double Acum()
         {
         double m=0;
         GrDato d;
         for(int i=0;i<=nd;i++)
            {
            d=(GrDato)dat.get(i);
            m+=d.v;
            }
         return m;
         }
   public boolean EtiDat()
         {
         GrDato d;
         // Only the first item's label is checked, so an empty series makes Vector.get throw.
         d=(GrDato)dat.get(0);
         if(d.et.length()>0)return true;
         return false;
         }
   public double Val(int i){GrDato d=(GrDato)dat.get(i);return d.v;}
   public String Eti(int i){GrDato d=(GrDato)dat.get(i);return d.et;}
   public int Cfd(int i){GrDato d=(GrDato)dat.get(i);return d.cf;}
   public int Efe(int i){GrDato d=(GrDato)dat.get(i);return d.ef;}
   
   // Maneja las marcas de dato
   public void MarcaArc(int i,Rectangle2D r,double ai,double af)
      {GrDato d=(GrDato)dat.get(i);d.Arco(r,ai,af);}
   public void MarcaBar(int i,int[] xp,int[] yp,int p)
      {GrDato d=(GrDato)dat.get(i);d.Poly(xp,yp,p);}
   /**
    * A mark number of 0 marks the item as unmarked, so null is returned even if an arc was stored.
    */
   public Arc2D Arco(int i)
      {GrDato d=(GrDato)dat.get(i);return(d.nm==0 ? null:d.arc);}
   public Polygon Poly(int i)
      {GrDato d=(GrDato)dat.get(i);return(d.nm==0 ? null:d.pol);}
   public int Marca(int i)
      {GrDato d=(GrDato)dat.get(i);return(d.nm);}
   }
