import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

/**
 * Holds one font record read from a byte buffer. Base, Desc, InfF and the colors stay empty until
 * DefinirFont has run with a graphics context.
 */
class FontSisinf{
    /*La clase FontSisinf maneja toda la informacion de una letra
     *Primero se recibe la informacion del Archivo Vinf, por lo cual se deben 
     *de solicitar los atributos necesarios para poder acceder a tal informacion
     * 
     **/
    boolean Definido;
    private int NumIde;
    private int Puntos;
    private int Espaciado;
    private int Atributo; //1=nergrita, 4=Cursiva
    private int Ncl; //Color letra
    private int Ncf; //Color fondo
    private  String NomF;
    double PuntosY;
    double PuntosX;
    double Base;
    double Desc;
    Font InfF;
    Color ColorLetra;           //Indica Color Final de la letra
    Color ColorFondo;           //Indica Color Final del Fondo

    
   public FontSisinf(){
	Definido=false;
       }

   public int Val_I(int campo){
	/*
	 * Class FontSisinf
	 * --------------------
	 * Retorna uno de los valores enteros con respecto al valor pedido
	 * Param:
	 *   -->[in] Campo: Indica que dato debe retornar
	 *               1 = Numero de Identificador de Fuente
	 *               2 = Puntos de la Fuente
                                            3 = Espaciado de la letra
                                            4 = tipo de Atributo
                                            5 = Indice de Color de la Letra
	 *                 6 = Indice de Color del Fondo
	 *
**/
	   switch(campo){
			case 1: return NumIde;
			case 2: return Puntos;
			case 3: return Espaciado;
			case 4: return Atributo;
			case 5: return Ncl;
			case 6: return Ncf;
       }//Switch
	  // Any other campo returns 0, which callers cannot tell apart from a stored zero.
	  return 0;
	}//Val_I*/
    
 public String Val_S() {
	/*
	 * Class FontSisinf
	 * --------------------
         *
	 * Retorna el nombre de la fuente segun el Numero de Identificador
	 *
**/
	   switch(NumIde){
			case 0: return NomF;
			case 1: return new String("Courier New");
			case 2: return new String("Lucida Calligraphy");
			case 3: return new String("Times New Roman");
			case 4: return new String("Arial");
			case 5: return new String("Lucida Handwriting");
          }//Switch
	    return null;
      }//Val_S*/
  
       public  double Val_D(int campo) {
	/*
         * Class FontSisinf
         * --------------------
         * Retorna double con respecto al valor pedido
         * Param:
         *   -->[in] Campo: Indica que dato debe retornar
         *               8 = Puntos en vertical
         *               9 = Puntos en Horizontal
         *               10 = Base en Puntos desde la parte superior
         *               11 = Descendente de la letra en puntos
	 *               90= Espacio entre caracteres
         *
**/
	   switch(campo){
			case  8: return PuntosY;
			case  9: return PuntosX;
			case 10: return Base;
			case 11: return Desc;
                       case 90: return (Espaciado < 0 ? (-Espaciado)/100.0 : Espaciado/100.0);
			
       }//Switch
	  return 0;
	}//Val_D*/
      
      
         void PasaInfFont(byte[] Inf,int Pos){
         /*
          * Class FontSisinf
          * --------------------
          * Recibe y ordena toda la informacion de una Fuente 
          * Param:
          *   -->[in] Inf: Array de Bytes con toda la informacion a utilizar
          *   -->[in] Pos: Indica la posicion de inicio a buscar
          *
**/
	Definido=true;
	NumIde=Inf[Pos+1];
                      // Identifiers outside 0..5 fall back to 1, so Val_S and DefinirFont get a
                      // known font name.
                      if(NumIde < 0 | NumIde > 5) NumIde=1; //Si no esta en los valores permitidos se usa la fuente 1
	// Two bytes give the size in tenths of a point. For example, bytes 12 and 5 give (1200+5)/10 =
	// 120.5.
	PuntosY=(Inf[Pos+2]*100+Inf[Pos+3])/10.0;
	Puntos=(int)PuntosY;
	// The same two-byte form keeps the sign. Val_D(90) returns only the magnitude, in hundredths.
	Espaciado=Inf[Pos+5]*100+Inf[Pos+6];
	// PuntosX is 7200 divided by the spacing, so spacing 600 gives 12.0. Spacing 0 gives Infinity,
	// and DefinirFont then never narrows the font.
	PuntosX=(1440*5/(double)Math.abs(Espaciado));

	Atributo=Inf[Pos+7];
	Ncl=	Inf[Pos+8];
	Ncf=	Inf[Pos+9];
	// The byte at Pos+10 is the length of the name that starts at Pos+11. The bytes are decoded
	// with the platform default charset.
	NomF=new String(Inf, Pos+11, Inf[Pos+10]);
	// Derived values are cleared, so a newly loaded record must go through DefinirFont again
	// before drawing.
	InfF=null;
	ColorLetra=null;
	ColorFondo=null;
	Base=0;
	Desc=0;
      }//PasaInfFont*/

 void DefinirFont(Graphics2D g,Color TColor[],int Opciones){
            /*
             * Class FontSisinf
             * --------------------
             * Define el Font Final de la Letra a Imprimir en Pantalla
             * Param:
             *   -->[in] g: Contexto Grafico que permite accessar a la informacion de la fuente
             *   -->[in] TColor: Tabla de Colores
             *   -->[in] Opciones: Indica que tipo de Fuente se esta trabajando
             *                          2= La letra toma el primer color de la tabla
             *                          4= Solo se debe modificar a tonalidades de gris
             *                          8= Solo se debe modificar a blanco y negro
             * 
**/
	if(Definido==false) return ;
	 int Est;

	Est=Font.PLAIN;
	if((Atributo & 5)!=0) Est=Font.PLAIN;
	// Bit 1 selects bold and bit 4 adds italic, so attribute 5 gives bold italic.
	if((Atributo & 1)!=0) Est=Font.BOLD;
	if((Atributo & 4)!=0) Est|=Font.ITALIC;
	Font F1;
	if(NumIde==0)
			F1=new Font(NomF,Est,Puntos);
	else	F1=new Font(ParmSis.SacarFontImp(NumIde),Est,Puntos);
            //F2 es el font con el tamano correspondiente
	Font F2=F1.deriveFont((float)PuntosY);
	String Letras=new String("QWERTYUIOPASDFGHJKLZXCVBNM1234567890qwertyuiopasdfghjklzxcvbnm");
	FontRenderContext frc=g.getFontRenderContext();
	TextLayout TL=new TextLayout(Letras,F2,frc);
	// Average advance of the sample letters and digits, compared with the cell width PuntosX.
	double PuntosProm=TL.getAdvance()/Letras.length();
	Font F3;
	if(PuntosProm<=PuntosX)F3=F2;
		else{
			AffineTransform Tx=new AffineTransform(); //Se aplica la reduccion de tamano
			// Only the width is scaled, and fonts are only ever narrowed. For example, an average
			// of 14 against a PuntosX of 12 gives a factor of about 0.857.
			Tx.setToScale(PuntosX/PuntosProm, 1);
			F3=F2.deriveFont(Tx);


		}
	 InfF=F3;
	 LineMetrics LM=InfF.getLineMetrics(Letras, frc);
	 Desc=LM.getDescent();
	 // Base is measured from the top of a cell of height PuntosY down to the baseline.
	 Base=PuntosY-Desc;
	 
         //Definir los colores del caracter
         //Colores Normales
	 if((Opciones&14)==0){
              // Ncl and Ncf index TColor directly. With background index 15, ColorFondo stays
              // null.
              ColorLetra=TColor[Ncl];
              if(Ncf!=15) ColorFondo=TColor[Ncf];
         
         }
         //La letra toma el primer color de la tabla
	 if((Opciones&2)!=0) ColorLetra=TColor[0];
          
         //Se va a colocar en diferentes tonalidades de gris
	 if((Opciones&4)!=0){
               // This runs after the bit-2 step, so bits 4 or 8 overwrite the color chosen there.
               // Gray is the plain RGB mean, so (255,0,0) gives 85.
               int v=(TColor[Ncl].getBlue()+TColor[Ncl].getRed()+TColor[Ncl].getGreen())/3;
               ColorLetra=new Color(v,v,v);
               v=(TColor[Ncf].getBlue()+TColor[Ncf].getRed()+TColor[Ncf].getGreen())/3;
               if(Ncf!=15) ColorFondo=new Color(v,v,v);

         }

            
        //Se va a colocar como Blanco o negro
	 if((Opciones&8)!=0){
		  // Weighted luminance picks table entry 15 above 128, otherwise entry 0. For example,
		  // pure green gives 0.59*255 = 150, which selects 15.
		  int v=(int)(TColor[Ncl].getBlue()*0.11+TColor[Ncl].getRed()*0.3+TColor[Ncl].getGreen()*0.59);
		   ColorLetra=TColor[(v>128?15:0)];

		  v=(TColor[Ncf].getBlue()+TColor[Ncf].getRed()+TColor[Ncf].getGreen())/3;
		   if(Ncf!=15) ColorFondo=new Color(v,v,v);

		 }
       
}//DefinirFont*/
}//FontSisinf*/
